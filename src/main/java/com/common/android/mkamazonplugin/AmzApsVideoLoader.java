/*
 * Requests an Amazon APS video ad for one slot at a fixed 320x480 size. The response or error goes
 * to the listener, keyed the same way as in the banner and interstitial loaders.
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

public class AmzApsVideoLoader extends AmzApsAdLoader {

    public AmzApsVideoLoader(String slotIdParams) {
        super(slotIdParams);
    }

    @Override
    public void onAmzApsLoadAd(AmzAdLoaderListener listener) {
        TLog.d(TAG, "AmzApsVideoLoader:onAmzApsLoadAd--> slot=" + getSlotId());

        final DTBAdRequest dtbAdRequest = new DTBAdRequest();
        // The same 320x480 size is used on every device; there is no tablet branch as in the
        // banner loader.
        int width = 320;
        int height = 480;
        DTBAdSize.DTBVideo videoAdSize = new DTBAdSize.DTBVideo(width, height, getSlotId());
        dtbAdRequest.setSizes(videoAdSize);

        // Call the loadAd method.
        dtbAdRequest.loadAd(new DTBAdCallback() {
            // Called when a video ad is received successfully.
            @Override
            public void onSuccess(final DTBAdResponse dtbAdResponse) {
                if (listener != null) {
                    // Success is keyed "amazon_ad_response" and failure "amazon_ad_error", and a
                    // null listener drops both.
                    listener.onAmzApsLoadEnd("amazon_ad_response", dtbAdResponse);
                }
            }

            // Called when a failure occurs.
            @Override
            public void onFailure(final AdError adError) {
                if (listener != null) {
                    listener.onAmzApsLoadEnd("amazon_ad_error", adError);
                }
            }
        });
    }
}
