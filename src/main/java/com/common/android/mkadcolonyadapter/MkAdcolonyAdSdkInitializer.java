/*
 * Starts the AdColony SDK once per process and passes the result to waiting listeners. init
 * records each zone id and answers at once when the base class reports the SDK as initialized or
 * initializing. Otherwise, on the first start only, it waits 2 seconds on a pool thread, then
 * configures AdColony on the UI thread with every zone id collected so far. The static sdkInited
 * flag guards that start; mediation hooks can set it so that init never configures, and then
 * report success themselves.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class MkAdcolonyAdSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkAdcolonyAdSdkInitializer";
    /**
     * Static, so it survives destory and stays true for the life of the process.
     */
    protected static boolean sdkInited;
    /**
     * Holds the zone ids from every init call; the same id can appear more than once.
     */
    final static List<String> zoneids = new ArrayList<>();
    private static MkAdcolonyAdSdkInitializer instance;

    public static MkAdcolonyAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkAdcolonyAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkAdcolonyAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the singleton; the static sdkInited flag and zoneids list are kept.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    public void init(final Activity mainActivity, final String appId, final String zoneId, final SDKInitializeListener listener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Adcolony Ads SDK initialize need app id");
        }

        // Appended before the status checks, so ids that arrive after configure has run are
        // recorded but never passed to AdColony.
        zoneids.add(zoneId);

        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        }

        cacheSDKInitializeListeners(listener);
        if (isSdkInitializing(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitializing();
            }
            return;
        }

        // When sdkInited is already true but the status is neither initialized nor initializing,
        // the listener is only cached and no new configure starts.
        if (!sdkInited) {
            sdkInited = true;
            // mark as initializing
            initializationStatus.put(getSDKName(), 1);
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                try {
                    // delay before configuring the SDK on the UI thread
                    Thread.sleep(2000);

                    BaseApplication.runOnUiThread(() -> {

                        AdColonyAppOptions appOptions = new AdColonyAppOptions();

                        TLog.d(TAG, "Ad zone ids size : " + zoneids.size());
                        // The array is built on the UI thread after the delay, so zone ids added
                        // during those 2 seconds are included.
                        String[] zones = zoneids.toArray(new String[zoneids.size()]);
                        AdColony.configure(mainActivity, appOptions, appId, zones);

                        getInstance().doSDKInitializeSuccess(getInstance().getSDKName());
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt during the delay reports failure, AdColony is never configured
                    // and sdkInited stays true.
                    getInstance().doSDKInitializeFail(getInstance().getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public void onPreCreated() {

    }

    /*
        Marks the SDK as started so that init() does not configure it again
     */
    @Override
    public void startWaitingAdMediationSDKInit() {
        sdkInited = true;
    }

    /*
        Reports the SDK as successfully initialized
     */
    @Override
    public void endWaitingAdMediationSDKInit() {
        // Reports success without checking whether configure ran in this class.
        getInstance().doSDKInitializeSuccess(getSDKName());
    }

    @Override
    public String getSDKName() {
        return "AdColony";
    }




    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
