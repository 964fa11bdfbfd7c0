package com.common.android.mkcustomevent;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/**
 * The custom event that Google Mobile Ads mediation creates by class name to load Mintegral
 * banners.
 */
public class MintegralCustomEvent extends Adapter {

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        new MintegralBannerCustomEventLoader(configuration, callback).loadAd();
    }
}
