// Stand-in for an Amazon APS bid request (an ad bidding service, not rebuilt here): it bids, on the
// main looper, for the sizes asked once an app id is registered, and fails before.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes.clone();
    }

    public void loadAd(DTBAdCallback callback) {
        DTBAdSize[] asked = sizes;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.getAppId() == null) {
                callback.onFailure(new AdError("APS not started: no app id registered"));
            } else if (asked.length == 0) {
                callback.onFailure(new AdError("no ad size asked"));
            } else {
                callback.onSuccess(new DTBAdResponse(asked));
            }
        });
    }
}
