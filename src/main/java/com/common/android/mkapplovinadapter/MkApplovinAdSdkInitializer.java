/*
 * Keeps one shared initializer that starts the AppLovin SDK and holds SDKInitializeListeners until
 * the base class reports success or failure. init answers at once if the SDK is already
 * initialized or initializing; otherwise, while sdkInited is false, it starts the SDK on the
 * shared thread pool after a 2-second delay with the "max" mediation provider.
 * startWaitingAdMediationSDKInit and endWaitingAdMediationSDKInit form a second path: start the
 * SDK at once through onPreCreated, then later check the result and either report success or clear
 * sdkInited so a later init call can try again.
 */
package com.common.android.mkapplovinadapter;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;

public class MkApplovinAdSdkInitializer extends MkAdSdkInitializer {

    private static final String TAG = "MkApplovinAdSdkInitializer";
    private static MkApplovinAdSdkInitializer instance;

    public static MkApplovinAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized(MkApplovinAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkApplovinAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the instance; the static sdkInited flag keeps its value for the next instance.
     */
    public static void destory() {
        instance = null;
    }


    /**
     * Static guard that stops a second init call, or the waiting path, from starting another
     * initialization while one is underway.
     */
    protected static boolean sdkInited = false;
    public void init(final Activity mainActivity, final SDKInitializeListener listener) {
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        }

        // 所有待处理的listener全部缓存起来, 待SDK初始化完成后统一处理回调
        this.cacheSDKInitializeListeners(listener);

        if (isSdkInitializing(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitializing();
            }
            return;
        }

        if (!sdkInited) {
            sdkInited = true;
            // Stores status 1 for this SDK name in the base class's initializationStatus map
            // before the background work starts.
            initializationStatus.put(getSDKName(), 1);

            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                try {
                    // Delays the SDK start by 2000 ms on the pool thread. An interrupt during this
                    // wait reports failure through doSDKInitializeFail.
                    Thread.sleep(2000);
                    AppLovinSdk sdk = AppLovinSdk.getInstance( mainActivity );
                    sdk.setMediationProvider( "max" );

                    AppLovinSdk.initializeSdk( mainActivity, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            // Success is reported through the base class under this SDK's name,
                            // which also serves the cached listeners.
                            MkApplovinAdSdkInitializer.this.doSDKInitializeSuccess(getInstance().getSDKName());
                        }
                    } );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    this.doSDKInitializeFail(getInstance().getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Marking sdkInited stops init from starting its own delayed initialization while this
        // path is waiting.
        sdkInited = true;
        this.onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null) {
            sdkInited = false;
            return ;
        }
        if(AppLovinSdk.getInstance( mainActivity ).isInitialized()) {
            getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            // Clearing the flag lets the next init call start the delayed initialization again.
            sdkInited = false;
        }
    }

    /**
     * Keeps onPreCreated to one SDK start per instance, even if the waiting path runs more than
     * once.
     */
    boolean bPreCreated = false;
    @Override
    public void onPreCreated() {
        if (bPreCreated) {
            return;
        }
        bPreCreated = true;
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null) {
            return;
        }
        AppLovinSdk.getInstance( mainActivity ).initializeSdk();
    }

    @Override
    public String getSDKName() {
        return "Applovin";
    }
}
