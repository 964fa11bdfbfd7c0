/*
 * Deprecated Amazon APS plugin whose requests only drive SDK initialization through
 * MkAmazonSdkInitializer. Its load methods post empty work to the UI thread, it has no ad view,
 * and showing always returns false.
 */
package com.common.android.mkamazonplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;

@Deprecated
public class MkAmazonPlugin extends MkAdBasePlugin {
    private static final String TAG = "MkAmazonPlugin";


    @Override
    public void requestBannerAd() {
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    /**
     * Needs the application context; without one the call returns and the listener is never
     * invoked. An empty app id throws instead.
     */
    private void checkSDKInit(SDKInitializeListener sdkInitializeListener) {
        Context _context = CustomActivityManager.getInstance().getApplicationContext();
        if (_context != null) {
            String sAppId = getAppId();
            if (TextUtils.isEmpty(sAppId)) {
                throw new RuntimeException("Amazon-Aps SDK needs app id and app key to initialize");
            }
            // The application context is passed where the initializer later registers the app id.
            MkAmazonSdkInitializer.getInstance().init(_context, sAppId, sdkInitializeListener);
        }
    }

    @Override
    protected void loadBanner() {
        BaseApplication.runOnUiThread(() -> {

        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {

        });
    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        return false;
    }

    @Override
    public String getSDKName() {
        return "Amazon-Aps";
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Compares by identity with the current main activity, so another instance of the same
     * activity class gives false.
     */
    private boolean isMainActivity(Activity activity) {
        return activity == CustomActivityManager.getInstance().getMainActivity();
    }
}
