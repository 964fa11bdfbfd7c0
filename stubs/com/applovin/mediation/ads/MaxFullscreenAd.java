// Part of the AppLovin MAX stand-ins (an ad service, not rebuilt here): what the interstitial and
// rewarded stand-ins share; the extra parameters set on an ad are readable by tests.
package com.applovin.mediation.ads;

import android.app.Activity;

public abstract class MaxFullscreenAd {
    final MaxStubAd ad;

    MaxFullscreenAd(String adUnitId, Activity activity) {
        ad = new MaxStubAd(adUnitId, activity);
    }

    public void setLocalExtraParameter(String key, Object value) {
        ad.localExtraParameters.put(key, value);
    }

    /** Read-out for tests. */
    public Object getLocalExtraParameter(String key) {
        return ad.localExtraParameters.get(key);
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd() {
        ad.show();
    }
}
