package com.common.android.utils.amz;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.TLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the Amazon APS loader of each slot and the APS start helper.
 */
public class AmzApsUtil {
    private static final String TAG = "AmzApsUtil";
    private static final String APS_INIT_UTIL_CLASS = "com.common.android.mkamazonplugin.MkAmazonMediationSDKInitUtil";

    public static final int ACTION_INIT_SDK = 1;
    public static final int ACTION_CREATE_LOADER = 2;

    private static final Map<String, AmzApsAdLoader> sLoaders = new ConcurrentHashMap<>();
    private static MkBaseMediationSDKInitUtil sMediationSDKInitUtil;

    public static void addAmzApsAdLoader(String slot, AmzApsAdLoader loader) {
        sLoaders.put(slot, loader);
    }

    /**
     * Hands the listener to the slot's loader; nothing happens for a slot without one.
     */
    public static void loadAd(String slot, AmzAdLoaderListener listener) {
        AmzApsAdLoader loader = slot == null ? null : sLoaders.get(slot);
        if (loader == null) {
            TLog.e(TAG, "no loader for slot " + slot);
            return;
        }
        loader.onAmzApsLoadAd(listener);
    }

    /**
     * Made once, by its class name, so that utils imports no plugin package.
     */
    public static synchronized MkBaseMediationSDKInitUtil getMediationSDKInitUtil() {
        if (sMediationSDKInitUtil == null) {
            try {
                sMediationSDKInitUtil = (MkBaseMediationSDKInitUtil) Class.forName(APS_INIT_UTIL_CLASS)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Amazon APS plugin missing: " + APS_INIT_UTIL_CLASS, e);
            }
        }
        return sMediationSDKInitUtil;
    }
}
