/*
 * Deprecated one-time starter for the Amazon APS SDK. init rejects an empty app id and answers
 * listeners at once when the base class reports the SDK as initialized or initializing. Otherwise,
 * on the first start only, it waits 2 seconds on a pool thread and registers the app id on the UI
 * thread before reporting success. The static sdkInited flag, which startWaitingAdMediationSDKInit
 * also sets, keeps that start from running twice.
 */
package com.common.android.mkamazonplugin;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;

@Deprecated
public class MkAmazonSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkAmazonSdkInitializer";
    /**
     * Static, so it outlives destory and stays true once set.
     */
    protected static boolean sdkInited;
    private static MkAmazonSdkInitializer instance;

    /**
     * Held per instance, so a new instance created after destory starts with it unset.
     */
    boolean bPreCreated = false;

    public static MkAmazonSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkAmazonSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkAmazonSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton without checking it; the next getInstance builds a fresh one.
     */
    public static void destory() {
            instance = null;
    }

    public void init(final Context context, final String appId, final SDKInitializeListener listener) {
        if(TextUtils.isEmpty(appId)){
            throw new RuntimeException(new Throwable("Amazon-Aps sdk initialized failed, app id is necessary!!"));
        }

        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        }

        cacheSDKInitializeListeners(listener);
        if(isSdkInitializing(getSDKName())){
            if(listener != null){
                listener.onSDKInitializing();
            }
            return;
        }

        // Once sdkInited is true, any call that passes the checks above only caches its listener.
        if (!sdkInited) {
            sdkInited = true;
            // mark as initializing
            initializationStatus.put(getSDKName(), 1);
            BaseInternalManager.getInstance().getThreadPool().execute(()->{
                try{
                    // delay before switching to the UI thread
                    Thread.sleep(2000);

                    BaseApplication.runOnUiThread(()->{
                        AdRegistration.getInstance(appId, context);
                        doSDKInitializeSuccess(getSDKName());
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();

                    // An interrupt during the delay reports failure with no registration, and
                    // sdkInited stays true.
                    doSDKInitializeFail(getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public void onPreCreated() {
        // Makes onPreCreated idempotent, so only the first call flips the flag.
        if(bPreCreated){
            return;
        }
        bPreCreated = true;
    }

    /*
        Marks the SDK as started so that init() does not start it again
     */
    @Override
    public void startWaitingAdMediationSDKInit() {
        // Setting this before init runs means init never registers the app id itself.
        sdkInited = true;

        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {

    }

    @Override
    public String getSDKName() {
        return "Amazon-Aps";
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
