// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the base of a custom event's adapter, which the host creates by
// class name and asks to load. A format the subclass does not load fails through the callback.
package com.google.android.gms.ads.mediation;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;

public abstract class Adapter {
    public static final int ERROR_FORMAT_NOT_SUPPORTED = 7;

    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        failUnsupported("banner", callback);
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        failUnsupported("interstitial", callback);
    }

    public void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        failUnsupported("rewarded", callback);
    }

    private void failUnsupported(String format, MediationAdLoadCallback<?, ?> callback) {
        AdError error = new AdError(ERROR_FORMAT_NOT_SUPPORTED,
                getClass().getName() + " does not load " + format + " ads", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(error));
    }
}
