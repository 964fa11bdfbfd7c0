/*
 * Google Mobile Ads mediation adapter that hands each banner, interstitial or rewarded request to
 * a new loader of the matching AppLovin format. Each load method passes the configuration and the
 * host's callback to the loader's constructor and calls loadAd at once. The adapter keeps no state
 * between requests, so the loader alone reports success or failure through the callback.
 */
package com.common.android.mkcustomevent;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

/**
 * The custom event that Google Mobile Ads mediation creates by class name to load AppLovin ads.
 */
public class ApplovinCustomEvent extends Adapter {

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        // A fresh loader for each call means two banner requests never share a loader.
        new ApplovinBannerCustomEventLoader(configuration, callback).loadAd();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        new ApplovinInterstitialCustomEventLoader(configuration, callback).loadAd();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // Rewarded requests take the same path, with the rewarded configuration and callback
        // types.
        new ApplovinRewardedCustomEventLoader(configuration, callback).loadAd();
    }
}
