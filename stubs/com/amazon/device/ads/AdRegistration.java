// Stand-in for Amazon APS's registration (an ad bidding service, not rebuilt here): keeps the app id
// and settings the app gives, readable by tests; bids are asked only once an app id is registered.
package com.amazon.device.ads;

import android.content.Context;
import android.text.TextUtils;

public class AdRegistration {
    private static final AdRegistration INSTANCE = new AdRegistration();
    private static volatile String appId;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean testing;
    private static boolean logging;

    public static AdRegistration getInstance(String appId, Context context) {
        if (!TextUtils.isEmpty(appId)) {
            AdRegistration.appId = appId;
        }
        return INSTANCE;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    /** Read-outs for tests. */
    public static String getAppId() {
        return appId;
    }

    public static DTBAdNetworkInfo getAdNetworkInfo() {
        return adNetworkInfo;
    }

    public static String[] getMRAIDSupportedVersions() {
        return mraidSupportedVersions;
    }

    public static MRAIDPolicy getMRAIDPolicy() {
        return mraidPolicy;
    }

    public static boolean isTestMode() {
        return testing;
    }

    public static boolean isLoggingEnabled() {
        return logging;
    }

    /** For tests: back to nothing registered. */
    public static void reset() {
        appId = null;
        adNetworkInfo = null;
        mraidSupportedVersions = null;
        mraidPolicy = null;
        testing = false;
        logging = false;
    }
}
