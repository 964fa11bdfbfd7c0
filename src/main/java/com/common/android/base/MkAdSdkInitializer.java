/*
 * Base class that records each SDK's initialization state and holds listeners waiting for that
 * state to change. The state lives in a static map shared by all initializers and read by
 * MkAdBasePlugin: 0 means not started, 1 initializing, 2 done. Subclasses call
 * doSDKInitializeStart, then doSDKInitializeSuccess or doSDKInitializeFail. The class also
 * registers for activity lifecycle callbacks and forwards the main activity's pre-create, resume
 * and pause to mkAdMediationSDKListener, which the constructor sets to this object.
 */
package com.common.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 各个SDK初始化虚基类，管理SDK的初始化状态
 * <p>
 * 处理相关生命周期函数.
 */

public abstract class MkAdSdkInitializer implements MkAdMediationSDKListener, Application.ActivityLifecycleCallbacks {

    // 0 : not initialized yet， 1: is initializing, 2: is initialized
    protected static final HashMap<String, Integer> initializationStatus = new HashMap<>();
    /**
     * A copy-on-write set: notification loops iterate a snapshot, so listeners added during a loop
     * do not disturb it.
     */
    protected CopyOnWriteArraySet<SDKInitializeListener> mSDKInitializeListeners = new CopyOnWriteArraySet<>();
    protected MkAdMediationSDKListener mkAdMediationSDKListener;

    /**
     * Constructing an initializer sets its SDK's status to 0. A second instance with the same name
     * therefore resets an SDK that was already marked 2. Lifecycle registration is skipped when no
     * Application is known yet.
     */
    public MkAdSdkInitializer() {
        initializationStatus.put(getSDKName(), 0);
        this.mkAdMediationSDKListener = this;
        // 默认注册 Activity生命周期的监听，Application 为空时无法进行监听
        if (CustomActivityManager.getInstance().getApplication() != null) {
            CustomActivityManager.getInstance().getApplication()
                    .registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * True only for status 2; status 1 counts as not initialized.
     */
    public static boolean isSdkInitialized(String sdkName) {
        return initializationStatus.get(sdkName) == 2;
    }

    public static boolean isSdkInitializing(String sdkName) {
        return initializationStatus.get(sdkName) == 1;
    }

    /**
     * 初始化SDK
     */
    public void initialize() {

    }

    /**
     * 开始等待SDK初始化
     */
    public abstract void startWaitingAdMediationSDKInit();

    /**
     * 结束等待SDK初始化
     */
    public abstract void endWaitingAdMediationSDKInit();


    /**
     * 返回SDK类别名称
     */
    public abstract String getSDKName();

    /**
     * 缓存等待SDK初始化的监听，重复的监听只保存一次
     */
    protected void cacheSDKInitializeListeners(SDKInitializeListener listener) {
        boolean isContained = false;

        // 检查该Listener是否已经在队列中
        Iterator<SDKInitializeListener> iterator = mSDKInitializeListeners.iterator();
        while (iterator.hasNext()) {
            SDKInitializeListener item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }

            // Equality uses equals, as the set's own add does. A listener already queued is not
            // added again, so it is notified only once.
            if (item.equals(listener)) {
                isContained = true;
                break;
            }
        }

        if (!isContained) {
            mSDKInitializeListeners.add(listener);
            TLog.d("doSDKCacheInitializeListeners", "size = " + mSDKInitializeListeners.size());
        }
    }

    /**
     * The status moves to 1 only from 0 or 1; an SDK already at 2 stays at 2.
     */
    protected void doSDKInitializeStart(String sdkName) {
        if (!isSdkInitialized(sdkName)) {
            initializationStatus.put(sdkName, 1);
        }

    }

    /**
     * 在 SDK初始化后，初始化结束
     */
    protected void doSDKInitializeSuccess(String sdkName) {
        // 更新 SDK初始化状态
        if (!isSdkInitialized(sdkName)) {
            initializationStatus.put(sdkName, 2);
        }

        // 通知等待的监听
        Iterator<SDKInitializeListener> iterator = mSDKInitializeListeners.iterator();
        while (iterator.hasNext()) {
            SDKInitializeListener item = iterator.next();
            // Each queued listener is notified once, then the queue is emptied. A later request
            // must queue a new listener.
            item.onSDKInitSuccess();
        }
        mSDKInitializeListeners.clear();
    }


    /**
     * Listeners are notified but stay queued, so they will also receive onSDKInitSuccess if a
     * later attempt succeeds. The status returns to 0, which lets doSDKInitializeStart mark a
     * retry.
     */
    protected void doSDKInitializeFail(String sdkName, String error) {
        // 通知等待的监听
        Iterator<SDKInitializeListener> iterator = mSDKInitializeListeners.iterator();
        while (iterator.hasNext()) {
            SDKInitializeListener item = iterator.next();
            item.onSDKInitError(error);
        }

        // 更新 SDK初始化状态
        initializationStatus.put(sdkName, 0);


    }

    protected boolean checkMainActivity(Activity activity) {
        return CustomActivityManager.getInstance().isMainActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the activity that CustomActivityManager treats as the main one is forwarded; events
        // from other activities are ignored.
        if (checkMainActivity(activity)) {
            mkAdMediationSDKListener.onResume();
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (checkMainActivity(activity)) {
            mkAdMediationSDKListener.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Android calls this default callback only from API level 29 on, so onPreCreated is never
     * forwarded on older devices.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        if (checkMainActivity(activity)) {
            mkAdMediationSDKListener.onPreCreated();
        }


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


}
