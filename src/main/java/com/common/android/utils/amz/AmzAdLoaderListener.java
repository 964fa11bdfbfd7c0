package com.common.android.utils.amz;

/**
 * Told how an Amazon APS bid ended: key "amazon_ad_response" with the response, or
 * "amazon_ad_error" with the error.
 */
public interface AmzAdLoaderListener {
    void onAmzApsLoadEnd(String key, Object value);
}
