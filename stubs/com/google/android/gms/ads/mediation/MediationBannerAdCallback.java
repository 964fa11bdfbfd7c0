// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the host's callback for a loaded banner.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void onAdOpened();

    void onAdClosed();
}
