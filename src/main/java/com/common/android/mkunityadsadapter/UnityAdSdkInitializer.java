/*
 * Starts Unity Ads at most once per process and reports the outcome through MkAdSdkInitializer,
 * which caches listeners, records status per SDK name and exposes doSDKInitializeSuccess and
 * doSDKInitializeFail. init checks in order: base status already initialized, base status
 * initializing, Unity already initialized, then the static sdkInited flag before calling
 * UnityAds.initialize. The mediation hooks let another SDK bring Unity up:
 * startWaitingAdMediationSDKInit blocks init's own call, and endWaitingAdMediationSDKInit either
 * reports success or releases the block.
 */
package com.common.android.mkunityadsadapter;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

/**
 * Process-wide Unity Ads initializer. The static sdkInited flag keeps UnityAds.initialize from
 * being called again until a failed initialization or endWaitingAdMediationSDKInit clears it.
 */
public class UnityAdSdkInitializer extends MkAdSdkInitializer {

    private static final String TAG = "UnityAdSdkInitializer";

    private static UnityAdSdkInitializer instance;

    public static final int UnityAdsReady = 1;
    public static final int UnityAdsNotReady = 2;
    public static final int UnityAdsStartOrShow = 3;
    public static final int UnityAdsClick = 4;
    public static final int UnityAdsPlacementStateChanged = 5;
    public static final int UnityAdsFinish = 6;
    public static final int UnityBannerHide = 7;

    protected static boolean sdkInited = false;

    /**
     * Creates the instance lazily under the class lock; the read at return happens outside the
     * block.
     */
    public static UnityAdSdkInitializer getInstance() {
        synchronized (UnityAdSdkInitializer.class) {
            if (instance == null) {
                instance = new UnityAdSdkInitializer();
            }
        }
        return instance;
    }

    /**
     * After this, the next getInstance() builds a new object, while the static sdkInited value
     * carries over.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Precondition: appID must be non-empty, otherwise this throws. The listener is cached before
     * any early return, so it is in the cache even when it is answered immediately below.
     */
    public void init(final Context applicationContext, String appID, final SDKInitializeListener listener) {
        if (!TextUtils.isEmpty(appID)) {
            TLog.d(TAG, "CALL---------UNITY-------" + (listener == null ? "listener is null" : listener.toString()));

            cacheSDKInitializeListeners(listener);
            if (isSdkInitialized(getSDKName())) {
                if (listener != null) {
                    listener.onSDKInitSuccess();
                }
                return;
            }
            if (isSdkInitializing(getSDKName())) {
                if (listener != null) {
                    listener.onSDKInitializing();
                }
                return;
            }
            // Covers Unity being initialized while the base status does not yet record it; the
            // caller is told success at once.
            if (UnityAds.isInitialized()) {
                if (listener != null) {
                    listener.onSDKInitSuccess();
                }
                return;
            }
            // When sdkInited is already true, because this class started initialization or a
            // mediation wait is active, nothing more happens and the listener stays in the cache.
            if (!sdkInited) {
                sdkInited = true;
                // 1 marks the SDK as initializing
                initializationStatus.put(getSDKName(), 1);
                TLog.d("UnityAds", "SdkProperties.getCurrentInitializationState() ==" + SdkProperties.getCurrentInitializationState().ordinal());
                // If the Unity SDK itself already reports INITIALIZING, the status is marked and
                // no second initialize call is made.
                if (SdkProperties.getCurrentInitializationState() == SdkProperties.InitializationState.INITIALIZING) {
                    return;
                }
                // The third argument is test mode, passed as false.
                UnityAds.initialize(applicationContext, appID, false, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        TLog.d("UnityAdSdkInitializer", "doSDKInitializeSuccess FROM onInitializationComplete");
                        // Results are routed through getInstance(), so after destory() they reach
                        // the newly created instance rather than this one.
                        UnityAdSdkInitializer.getInstance().doSDKInitializeSuccess(UnityAdSdkInitializer.getInstance().getSDKName());
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                        // Cleared so that a later init() starts initialization again.
                        sdkInited = false;
                        UnityAdSdkInitializer.getInstance().doSDKInitializeFail(UnityAdSdkInitializer.getInstance().getSDKName(), unityAdsInitializationError.toString());
                    }
                });

            }
        } else {
            throw new RuntimeException("UnityAds SDK need app id to initialize");
        }
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Makes init skip UnityAds.initialize while another SDK is expected to initialize Unity.
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        // Success is reported only if Unity came up during the wait. Otherwise the flag is cleared
        // so the next init() calls UnityAds.initialize itself.
        if (UnityAds.isInitialized()) {
            TLog.d(TAG, "doSDKInitializeSuccess FROM endWaitingAdMediationSDKInit");
            getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            sdkInited = false;
        }
    }

    @Override
    public String getSDKName() {
        return "UnityAds";
    }

    @Override
    public void onPreCreated() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
