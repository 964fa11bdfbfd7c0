// Stand-in for the AdColony ads SDK (an ad network's service, not rebuilt here): its start, ad requests and reward listener.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
    private static final String TAG = "AdColony";

    static Activity activity;
    static String appId;
    static final List<String> zones = new ArrayList<>();
    static AdColonyRewardListener rewardListener;

    /** Starts the SDK for a non-empty app id; only the zones named here (in any call) fill. */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (activity == null || TextUtils.isEmpty(appId)) {
            Log.w(TAG, "configure needs an activity and an app id");
            return false;
        }
        AdColony.activity = activity;
        AdColony.appId = appId;
        zones.addAll(Arrays.asList(zoneIds));
        AdColonyTestSwitches.configureCalls++;
        return true;
    }

    /**
     * Unlike the AdColony SDK, which requests ads over the network, this stub decides fill at call
     * time from the configured app id, the zones named in configure and AdColonyTestSwitches.fill,
     * then reports the result on the main looper.
     */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        String why = whyNotFilled(zoneId);
        post(() -> {
            if (why == null) {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            } else {
                Log.w(TAG, "interstitial not filled for zone " + zoneId + ": " + why);
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
    }

    public static void requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        String why = whyNotFilled(zoneId);
        post(() -> {
            if (why == null) {
                listener.onRequestFilled(new AdColonyAdView(activity, size));
            } else {
                Log.w(TAG, "ad view not filled for zone " + zoneId + ": " + why);
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
    }

    /** One listener for the whole SDK: every shown ad gives it its result. */
    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    private static String whyNotFilled(String zoneId) {
        if (appId == null) return "the SDK is not configured yet";
        if (TextUtils.isEmpty(zoneId)) return "empty zone id";
        if (!zones.contains(zoneId)) return "zone not named in configure";
        if (!AdColonyTestSwitches.fill) return "no fill";
        return null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
