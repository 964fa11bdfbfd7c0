/*
 * Starts the IronSource SDK at most once through a lazily created singleton and forwards pause and
 * resume of the main activity to it. init answers at once when the base class already records the
 * SDK as initialized or initializing. Otherwise it caches the listener, claims the start, waits
 * two seconds on a pool thread, then configures and initializes IronSource on the UI thread and
 * reports success through the base class. The static sdkInited flag guards that start, and
 * startWaitingAdMediationSDKInit with endWaitingAdMediationSDKInit lets a caller hold the start
 * back and later report success without IronSource.init being called here.
 */
package com.common.android.mkironsourceadapter;

import android.app.Activity;
import android.text.TextUtils;

import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

public class MkIronSourceSdkInitializer extends MkAdSdkInitializer {

    private static final String TAG = "MkIronSourceSdkInitializer";

    public static boolean INIT_LOCK = true;
    /**
     * Set once the start has been claimed, either by init or by startWaitingAdMediationSDKInit; it
     * is static and never reset here, not even by destory.
     */
    protected static boolean sdkInited;

    /**
     * Removes the instance from the application's activity lifecycle callbacks before dropping it,
     * so a later getInstance builds a new initializer.
     */
    public static void destory() {
        if (instance != null) {
            if (CustomActivityManager.getInstance().getApplication() != null) {
                CustomActivityManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance);
            }
            instance = null;
        }
    }

    public void init(final Activity activity, final String appId, final SDKInitializeListener listener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("IronSource Ads SDK initialize need app id  and zoneId");
        }

        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        }

        // Cached before the initializing check, so a listener that arrives while a start is
        // pending, or while sdkInited is already true, is kept for the base class to notify later.
        cacheSDKInitializeListeners(listener);
        if (isSdkInitializing(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitializing();
            }
            return;
        }

        if (!sdkInited) {
            sdkInited = true;
            // Recorded on the calling thread before the delay, so the status is already in place
            // during the two-second wait.
            initializationStatus.put(getSDKName(), 1);
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                try {
                    Thread.sleep(2000L);
                    BaseApplication.runOnUiThread(() -> {
                        IronSource.setUserId(IronSource.getAdvertiserId(activity));
                        IronSource.shouldTrackNetworkState(activity, true);
                        if (AdDFF.getInstance().getTagForChildDirectedTreatment() == AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE) {
                            IronSource.setMetaData("is_child_directed", "true");
                            IronSource.setMetaData("do_not_sell", "true");
                        }
                        // Success is reported as soon as IronSource.init returns, without waiting
                        // for an SDK callback; an interrupted sleep reports failure and
                        // IronSource.init is never called.
                        IronSource.init(activity, appId);
                        if (AppUtils.isDebug()) {
                            IntegrationHelper.validateIntegration(activity);
                        }
                        getInstance().doSDKInitializeSuccess(getInstance().getSDKName());
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    getInstance().doSDKInitializeFail(getInstance().getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public void onPause() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            IronSource.onPause(activity);
            TLog.d(TAG, "IronSource paused");
        }
    }

    @Override
    public void onResume() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            IronSource.onResume(activity);
            TLog.d(TAG, "IronSource resume");
        }
    }

    /**
     * 等待广告SDK初始化成功
     */
    @Override
    public void startWaitingAdMediationSDKInit() {
        sdkInited = true;
    }

    /**
     * 结束等待广告SDK初始化
     */
    @Override
    public void endWaitingAdMediationSDKInit() {
        getInstance().doSDKInitializeSuccess(getInstance().getSDKName());
    }

    private static MkIronSourceSdkInitializer instance;

    /**
     * The second check inside the lock keeps two threads that both saw null from creating two
     * instances.
     */
    public static MkIronSourceSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkIronSourceSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkIronSourceSdkInitializer();
                }
            }
        }

        return instance;
    }

    private MkIronSourceSdkInitializer() {
        super();
    }

    @Override
    public String getSDKName() {
        return "IronSource";
    }

    @Override
    public void onPreCreated() {
    }
}
