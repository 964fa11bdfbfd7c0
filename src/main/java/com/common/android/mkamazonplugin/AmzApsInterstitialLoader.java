/*
 * Requests an Amazon APS interstitial for one slot and passes the outcome to the caller's
 * listener. Unlike the banner loader, it needs no activity and uses the SDK's interstitial size
 * instead of fixed dimensions.
 */
package com.common.android.mkamazonplugin;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzAdLoaderListener;
import com.common.android.utils.amz.AmzApsAdLoader;

public class AmzApsInterstitialLoader extends AmzApsAdLoader {

    public AmzApsInterstitialLoader(String slotIdParams) {
        super(slotIdParams);
    }

    @Override
    public void onAmzApsLoadAd(AmzAdLoaderListener listener) {
        TLog.d(TAG, "AmzApsInterstitialLoader:onAmzApsLoadAd--> slot=" + getSlotId());

        // create the ad request and setup an interstitial ad
        final DTBAdRequest dtbAdRequest = new DTBAdRequest();
        DTBAdSize.DTBInterstitialAdSize interstitialAdSize =
                new DTBAdSize.DTBInterstitialAdSize(getSlotId());
        // The request carries only this one interstitial size, tied to the slot id.
        dtbAdRequest.setSizes(interstitialAdSize);

        // Call the loadAd method.
        dtbAdRequest.loadAd(new DTBAdCallback() {
            // Called when an interstitial ad is received successfully.
            @Override
            public void onSuccess(final DTBAdResponse dtbAdResponse) {
                if (listener != null) {
                    // Success is reported under the "amazon_ad_response" key, with the
                    // DTBAdResponse as payload.
                    listener.onAmzApsLoadEnd("amazon_ad_response", dtbAdResponse);
                }
            }

            // Called when a failure occurs.
            @Override
            public void onFailure(final AdError adError) {
                if (listener != null) {
                    // Errors use the "amazon_ad_error" key with the AdError as payload, matching
                    // the other APS loaders; with a null listener the result is dropped.
                    listener.onAmzApsLoadEnd("amazon_ad_error", adError);
                }
            }
        });
    }
}
