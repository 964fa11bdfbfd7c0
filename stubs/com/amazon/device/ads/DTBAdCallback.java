// Stand-in for Amazon APS's bid callback (an ad bidding service, not rebuilt here).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
