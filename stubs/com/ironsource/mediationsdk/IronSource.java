// Stand-in for the IronSource SDK (an ad network service, not rebuilt here): start with an app key,
// banners, interstitials and self-loading rewarded videos, callbacks posted to the main looper,
// static test switches and read-outs.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IronSource {
    // Test switches: whether loads fill (else "no fill"), whether a rewarded show grants the reward.
    public static boolean fill = true;
    public static boolean grantReward = true;

    // Read-outs: the key of the start (null before it), how often init was called, the user id,
    // metadata given and the keys given before the start, activities paused and resumed.
    public static String appKey;
    public static int initCalls;
    public static String userId;
    public static final Map<String, String> metaData = new HashMap<>();
    public static final Set<String> metaDataBeforeInit = new HashSet<>();
    public static final List<Activity> paused = new ArrayList<>();
    public static final List<Activity> resumed = new ArrayList<>();

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public static void reset() {
        fill = true;
        grantReward = true;
        appKey = null;
        initCalls = 0;
        userId = null;
        metaData.clear();
        metaDataBeforeInit.clear();
        paused.clear();
        resumed.clear();
        interstitialListener = null;
        rewardedVideoListener = null;
        interstitialReady = false;
        rewardedVideoAvailable = false;
    }

    public static void init(Activity activity, String key) {
        initCalls++;
        if (TextUtils.isEmpty(key)) {
            Log.e("IronSource", "init needs an app key");
            return;
        }
        appKey = key;
        loadRewardedVideo();
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** An id made once for the app and kept in its preferences. */
    public static String getAdvertiserId(Context context) {
        // Unlike the real SDK, which returns the device's advertising id, this stub makes a random
        // UUID once and keeps it in its own preferences file, so the id holds only for this app's
        // data.
        SharedPreferences prefs = context.getSharedPreferences("ironsource_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("advertiser_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("advertiser_id", id).apply();
        }
        return id;
    }

    /**
     * The tracking flag is ignored: this stub's body is empty, whereas the real SDK uses it to
     * follow network state changes.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
        if (appKey == null) {
            metaDataBeforeInit.add(key);
        }
    }

    public static void onPause(Activity activity) {
        paused.add(activity);
    }

    public static void onResume(Activity activity) {
        resumed.add(activity);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Detaches the layout's listener and drops its banner. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.removeBannerListener();
        banner.removeAllViews();
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            String failure = loadFailure();
            if (failure == null) {
                banner.fill();
            }
            BannerListener listener = banner.getBannerListener();
            if (listener == null) {
                return;
            }
            if (failure == null) {
                listener.onBannerAdLoaded();
            } else {
                listener.onBannerAdLoadFailed(new IronSourceError(failure));
            }
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            String failure = loadFailure();
            interstitialReady = failure == null;
            if (interstitialListener == null) {
                return;
            }
            if (failure == null) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(failure));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        boolean ready = interstitialReady;
        interstitialReady = false;
        post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError("no interstitial is ready"));
                return;
            }
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /** Shows the available video; after it closes the next one loads by itself. */
    public static void showRewardedVideo() {
        boolean available = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        post(() -> {
            if (rewardedVideoListener == null) {
                return;
            }
            if (!available) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError("no rewarded video is available"));
                return;
            }
            rewardedVideoListener.onRewardedVideoAdOpened();
            if (grantReward) {
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
            }
            rewardedVideoListener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        });
    }

    /** Rewarded videos load by themselves once started and announce their availability. */
    private static void loadRewardedVideo() {
        post(() -> {
            rewardedVideoAvailable = loadFailure() == null;
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
            }
        });
    }

    /** Why a load fails now, or null when it fills. */
    private static String loadFailure() {
        // Unlike the real SDK, no network request is made: every load result here rests only on
        // whether init got a key and on the fill switch.
        if (appKey == null) {
            return "IronSource is not started: init needs an app key first";
        }
        return fill ? null : "no fill";
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
