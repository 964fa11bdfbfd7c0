// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a loaded full-screen ad of a custom event.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
