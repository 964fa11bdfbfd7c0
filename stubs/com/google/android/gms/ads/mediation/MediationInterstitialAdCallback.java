// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the host's callback for a loaded interstitial.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

    void reportAdClicked();
}
