/*
 * Application subclass that wires up app-wide services at startup. It installs MultiDex, registers
 * itself for activity lifecycle callbacks that feed CustomActivityManager, and starts the ANR
 * reporter. The static ReporterListener sits between this class and MkAnrReporter: the static
 * initAnrWatchDog, releaseAnrWatchDog, keepRunningAnrWatchDog and checkWatchDogState only forward
 * to whichever listener is set, and do nothing or return -1 when none is. It also keeps a static
 * map of extras Bundles keyed by class, a main-thread helper, and readers for boolean manifest
 * meta-data flags.
 */
package com.common.android.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.common.android.base.MkAnrReporter;
import com.common.android.receiververifier.LoadedApkHuaWei;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static String TAG = "BaseApplication";

    /**
     * Static, so one listener serves the whole process; MkAnrReporter.initReporter sets it, and a
     * later set replaces the earlier one.
     */
    private static ReporterListener mReporterListener;

    private static final Handler mHandler = new Handler();
    /**
     * addNetworkExtraBundle keeps the first Bundle stored for each class.
     */
    private static final Map<Class<?>, Bundle> adNetworkExtraBundles = new HashMap<>();
    public static boolean isFullScreenAdShowing = false;

    public interface ReporterListener {
        void OnInitReporterSDKs(Application application);

        void OnReleaseAnrWatchDog();

        void OnKeepRunningAnrWatchDog(boolean bRun);

        // 0: not initialized; 1: initializing; 2:intialized
        int OnInitState();
    }

    public interface ArcaReporterListener {
        void OnArcaReporter(Throwable throwable);
    }

    public static ReporterListener getReporterListener() {
        return mReporterListener;
    }

    public static void setReporterListener(ReporterListener reporterListener) {
        mReporterListener = reporterListener;
    }

    public static void initAnrWatchDog(Application app) {
        if (getReporterListener() != null) {
            getReporterListener().OnInitReporterSDKs(app);
        }
    }

    public static void releaseAnrWatchDog() {
        if (getReporterListener() != null) {
            getReporterListener().OnReleaseAnrWatchDog();
        }
    }

    public static void keepRunningAnrWatchDog(boolean bRun) {
        if (getReporterListener() != null) {
            getReporterListener().OnKeepRunningAnrWatchDog(bRun);
        }
    }

    /**
     * Returns the listener's 0/1/2 state, letting callers tell "no reporter" apart from "not
     * initialized".
     */
    public static int checkWatchDogState() {
        if (getReporterListener() != null) {
            return getReporterListener().OnInitState();
        }
        return -1; // no reporter listener registered
    }

    /**
     * A second call for the same class is ignored even with a different Bundle; a null Bundle
     * stored first also blocks later ones, since containsKey is already true.
     */
    public static void addNetworkExtraBundle(Class<?> clazz, Bundle extras) {
        if (!adNetworkExtraBundles.containsKey(clazz)) {
            adNetworkExtraBundles.put(clazz, extras);
        }
    }

    /**
     * Returns the live map itself, so changes made by callers are seen by every other reader.
     */
    public static Map<Class<?>, Bundle> getAdNetworkExtraBundles() {
        return adNetworkExtraBundles;
    }

    /**
     * Runs r synchronously when already on the main thread; otherwise it is posted to mHandler and
     * runs later, after this method has returned.
     */
    public static void runOnUiThread(Runnable r) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /**
     * Order matters: initReporter must register the listener before initAnrWatchDog, which
     * otherwise finds no listener and does nothing. Lifecycle callbacks are registered before any
     * activity starts, so the first activity's events are seen.
     */
    @Override
    public void onCreate() {
        TLog.d(TAG, "onCreate");

        super.onCreate();

        AppUtils.syncIsDebug(this);

        registerActivityLifecycleCallbacks(this);
        CustomActivityManager.getInstance().filterAllInAppActivities(this);

        LoadedApkHuaWei.hookHuaWeiVerifier(this);

        //Loading Mk Reporter
        MkAnrReporter.getInstance().initReporter();

        //Loading Mk Anr watch dog...
        BaseApplication.initAnrWatchDog(this);
    }

    /**
     * MultiDex.install needs the base context that super.attachBaseContext has just attached, and
     * this runs before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        TLog.d(TAG, "attachBaseContext");
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Created and resumed both record the activity as top, while each start adds to and each stop
     * releases the activity counter.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        TLog.d("TActivity", "onActivityCreated:" + activity);
        CustomActivityManager.getInstance().setTopActivity(activity);

    }

    @Override
    public void onActivityStarted(Activity activity) {
        TLog.d("TActivity", "onActivityStarted:" + activity);
        CustomActivityManager.getInstance().addActivityCounter();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TLog.d("TActivity", "onActivityResumed:" + activity);
        CustomActivityManager.getInstance().setTopActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TLog.d("TActivity", "onActivityPaused:" + activity);
        CustomActivityManager.getInstance().setPausedActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TLog.d("TActivity", "onActivityStopped:" + activity);
        CustomActivityManager.getInstance().releaseActivityCounter();
    }

    /**
     * Save-state and destroy events are ignored.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    /**
     * A missing key, or no meta-data at all, reads as false. The default true is kept only when the
     * package lookup throws.
     */
    private boolean getBooleanMeta(String metaName) {
        boolean bEnable = true;
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            bEnable = appInfo.metaData != null && appInfo.metaData.getBoolean(metaName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bEnable;
    }

    /**
     * Ads stay off unless the manifest sets this key to true.
     */
    public boolean isEnableAdsSDK() {
        return getBooleanMeta("mk_ads_sdk_enabled");
    }

    /**
     * Inverted: with the key missing it reads false, so analytics counts as enabled. If the
     * package lookup throws, the helper's true becomes false here.
     */
    public boolean isEnableAnalyticsSDK() {
        return !getBooleanMeta("firebase_analytics_collection_deactivated");
    }

    /**
     * Enabled only when the manifest sets this key to true, or when the package lookup throws.
     */
    public boolean isEnableCrashlyticsSDK() {
        return getBooleanMeta("firebase_crashlytics_collection_enabled");
    }
}
