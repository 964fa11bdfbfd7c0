/*
 * Starts the Mintegral SDK once per process on behalf of the plugin, through a lazily created
 * singleton. Its init method answers right away if the SDK is already up or starting; otherwise it
 * waits two seconds on the shared thread pool, then initializes on the UI thread and reports the
 * result by the SDK name to the base initializer. The static sdkInited flag is shared with the
 * mediation wait calls, which can hold this path off and later report success or reopen it.
 */
package com.common.android.mkmintegralplugin;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

public class MkMintegralSdkInitializer extends MkAdSdkInitializer {

    private static final String TAG = "MkMintegralSdkInitializer";
    /**
     * Double-checked creation without a volatile field.
     */
    private static MkMintegralSdkInitializer instance;

    public static MkMintegralSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkMintegralSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkMintegralSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new one; the static sdkInited flag is
     * not reset.
     */
    public static void destory() {
        instance = null;
    }

    /**
     * Static, so it outlives destory() and is shared by every instance.
     */
    protected static boolean sdkInited;

    /**
     * Set by the first onPreCreated call; later calls do nothing.
     */
    boolean bPreCreated = false;


    public void init(Context context, String id, String key, SDKInitializeListener listener) {
        // An empty id or key throws at once, before any listener is cached or called.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
            throw new RuntimeException(new Throwable("Mintegral sdk initialized failed, app id and app key are both necessary!!"));
        }
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        }
        // The listener is cached before the in-progress check, so a caller that arrives while init
        // is running is kept as well as told onSDKInitializing.
        cacheSDKInitializeListeners(listener);

        if (isSdkInitializing(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitializing();
            }
            return;
        }
        // sdkInited makes only the first call start initialization, until that one fails. A waiting
        // mediation SDK also sets it to keep this path from running.
        if (!sdkInited) {
            sdkInited = true;
            initializationStatus.put(getSDKName(), 1);
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                try {
                    // 等等再进行初始化
                    Thread.sleep(2000);
                    BaseApplication.runOnUiThread(() -> {
                    MBridgeSDKManager mBridgeSDK = MBridgeSDKManager.getInstance();
                    mBridgeSDK.initialize(context, key, id, AppUtils.isDebug(), null, new MBridgeSDKManager.MBridgeSDKInitializeListener() {
                        @Override
                        public void onInitializeSuccess(String appKey, String appId) {
                            doSDKInitializeSuccess(MkMintegralSdkInitializer.this.getSDKName());
                        }

                        @Override
                        public void onInitializeFailure(String message) {
                            // Cleared so that a later init() starts initialization again.
                            sdkInited = false;
                            doSDKInitializeFail(MkMintegralSdkInitializer.this.getSDKName(), message);
                        }
                    });
                    });
                } catch (InterruptedException e) {
                    // An interrupted wait is reported as a failure, but unlike onInitializeFailure
                    // it leaves sdkInited set.
                    e.printStackTrace();
                    doSDKInitializeFail(getSDKName(), e.getMessage());
                }
            });

        }
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        // Success is reported only if a main activity exists and the SDK manager already reports a
        // successful init; otherwise sdkInited is cleared so the next init() call starts the SDK
        // itself.
        if (CustomActivityManager.getInstance().getMainActivity() != null && MBridgeSDKManager.getInstance().getCurrentState() == MBridgeSDKManager.MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS) {
            getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            sdkInited = false;
        }
    }

    @Override
    public void onPreCreated() {
        if (bPreCreated) {
            return;
        }
        bPreCreated = true;
    }

    @Override
    public String getSDKName() {
        return "Mintegral";
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

}
