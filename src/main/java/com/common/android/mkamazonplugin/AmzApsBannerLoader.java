/*
 * Requests an Amazon APS banner bid for one slot, sized by device type, and hands either the
 * response or the error to the caller's listener.
 */
package com.common.android.mkamazonplugin;

import android.app.Activity;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzAdLoaderListener;
import com.common.android.utils.amz.AmzApsAdLoader;

public class AmzApsBannerLoader extends AmzApsAdLoader {

    public AmzApsBannerLoader(String slotID) {
        super(slotID);
    }

    @Override
    public void onAmzApsLoadAd(AmzAdLoaderListener listener) {
        TLog.d(TAG, "AmzApsBannerLoader:onAmzApsLoadAd--> slot=" + getSlotId());

        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        // Without a main activity nothing is requested and the listener is never called.
        if (mainActivity == null) return;

        // Tablets ask for 728x90 and phones for 320x50; the slot id is attached to that size.
        int[] size = AppUtils.isTablet(mainActivity) ? new int[]{728, 90} : new int[]{320, 50};
        DTBAdSize dtbAdSize = new DTBAdSize(size[0], size[1], getSlotId());

        // Create an ad request.
        DTBAdRequest dtbAdRequest = new DTBAdRequest();
        dtbAdRequest.setSizes(dtbAdSize);

        // Call the loadAd method.
        dtbAdRequest.loadAd(new DTBAdCallback() {
            // Called when a banner ad is received successfully.
            @Override
            public void onSuccess(final DTBAdResponse dtbAdResponse) {
                if (listener != null) {
                    // Success and failure both go through onAmzApsLoadEnd. The first argument,
                    // "amazon_ad_response" or "amazon_ad_error", tells the listener which object
                    // type follows.
                    listener.onAmzApsLoadEnd("amazon_ad_response", dtbAdResponse);
                }
            }

            // Called when a failure occurs.
            @Override
            public void onFailure(final AdError adError) {
                // A null listener turns the load into fire-and-forget, and its result is dropped.
                if (listener != null) {
                    listener.onAmzApsLoadEnd("amazon_ad_error", adError);
                }
            }
        });
    }
}
