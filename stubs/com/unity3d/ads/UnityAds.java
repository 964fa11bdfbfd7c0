// Stand-in for the Unity Ads SDK entry point (an ad network, not rebuilt here): start, load and
// show of full-screen ads, answered through callbacks posted to the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.core.properties.SdkProperties.InitializationState;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {

    public enum UnityAdsInitializationError { INVALID_ARGUMENT, INTERNAL_ERROR }

    public enum UnityAdsLoadError { NOT_INITIALIZED, INVALID_ARGUMENT, NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    /** Placements loaded and not yet shown. */
    static final Set<String> readyPlacements = new CopyOnWriteArraySet<>();

    private UnityAds() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * This stub ignores the context and testMode, unlike Unity Ads, which uses testMode to serve
     * test ads.
     */
    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        UnityAdsTestSwitches.initializeCalls++;
        SdkProperties.setCurrentInitializationState(InitializationState.INITIALIZING);
        post(() -> {
            if (TextUtils.isEmpty(gameId)) {
                SdkProperties.setCurrentInitializationState(InitializationState.FAILED);
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "game id is empty");
            } else if (UnityAdsTestSwitches.initializeFails) {
                SdkProperties.setCurrentInitializationState(InitializationState.FAILED);
                listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, "no network");
            } else {
                SdkProperties.setCurrentInitializationState(InitializationState.INITIALIZED);
                listener.onInitializationComplete();
            }
        });
    }

    public static boolean isInitialized() {
        return SdkProperties.getCurrentInitializationState() == InitializationState.INITIALIZED;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (!isInitialized()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NOT_INITIALIZED, "load before initialize");
            } else if (TextUtils.isEmpty(placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "placement id is empty");
            } else if (!UnityAdsTestSwitches.fill) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill");
            } else {
                readyPlacements.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /**
     * This stub ignores the activity and puts nothing on screen, unlike Unity Ads, which opens the
     * ad full-screen from it; it also never calls onUnityAdsShowClick, which Unity Ads calls on a
     * tap.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!readyPlacements.remove(placementId)) {
            post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY,
                    "no ad loaded for placement " + placementId));
            return;
        }
        UnityAdsShowCompletionState end = UnityAdsTestSwitches.grantReward
                ? UnityAdsShowCompletionState.COMPLETED : UnityAdsShowCompletionState.SKIPPED;
        post(() -> listener.onUnityAdsShowStart(placementId));
        post(() -> listener.onUnityAdsShowComplete(placementId, end));
    }
}
