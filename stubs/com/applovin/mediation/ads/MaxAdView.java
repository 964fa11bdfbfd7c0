// Stand-in for an AppLovin MAX banner view (an ad service, not rebuilt here); its extra
// parameters and whether auto-refresh was stopped are readable by tests.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final MaxStubAd ad;
    private boolean autoRefreshStopped;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Activity activity) {
        super(activity);
        ad = new MaxStubAd(adUnitId, activity);
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.listener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        ad.localExtraParameters.put(key, value);
    }

    /** Read-out for tests. */
    public Object getLocalExtraParameter(String key) {
        return ad.localExtraParameters.get(key);
    }

    public void loadAd() {
        autoRefreshStopped = false;
        ad.load();
    }

    public void stopAutoRefresh() {
        autoRefreshStopped = true;
    }

    /** Read-out for tests. */
    public boolean isAutoRefreshStopped() {
        return autoRefreshStopped;
    }
}
