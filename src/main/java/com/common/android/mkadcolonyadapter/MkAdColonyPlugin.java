/*
 * Adapts AdColony banner, interstitial and rewarded ads to the MkAdBasePlugin contract. Each
 * request first goes through initSDK, which hands a base-class listener to the shared
 * MkAdcolonyAdSdkInitializer, and that listener leads on to loadBanner or
 * loadInterstitialOrReward. Both loaders run on the UI thread, request an ad for the ad unit id
 * (used as the AdColony zone) and forward SDK callbacks to the plugin listener. Filled ads are
 * held in fields that getAdView and showInterstitialOrRewardAd read later. The inherited
 * bSkippedRewardedVideo flag carries the skipped-or-completed result from show to the close
 * callback.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

public class MkAdColonyPlugin extends MkAdBasePlugin {
    private static final String TAG = "MkAdColonyAdapter";

    /**
     * Last filled interstitial. A newer fill overwrites it, including a refill after expiry, and
     * it is shown only while not expired.
     */
    private AdColonyInterstitial interstitialAd;
    /**
     * Current banner returned by getAdView; it stays null until the first fill.
     */
    private AdColonyAdView bannerView;

    /**
     * Passes the given listener to the shared initializer. The ad unit id goes in as the zone id,
     * so it is part of the zone list AdColony is configured with.
     */
    protected void initSDK(SDKInitializeListener listener) {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();

        // With no main activity the request is dropped without calling the listener, so neither a
        // load nor a failure callback follows.
        if(mainActivity == null) return;

        if (TextUtils.isEmpty(getAppId())){
            throw new RuntimeException("Adcolony SDK need app id to initialize");
        }

        MkAdcolonyAdSdkInitializer.getInstance().init(mainActivity, getAppId(), getAdUnitId(), listener);
    }

    @Override
    public String getSDKName() {
        return "AdColony";
    }

    @Override
    public View getAdView() {
        return bannerView;
    }

    @Override
    public void requestBannerAd() {
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        BaseApplication.runOnUiThread(() -> {
            AdColonyAdOptions adOptions = new AdColonyAdOptions();

            // Tablets get the LEADERBOARD size and other devices the BANNER size; the check uses
            // the main activity.
            AdColonyAdSize adSize = AppUtils.isTablet(CustomActivityManager.getInstance().getMainActivity())? AdColonyAdSize.LEADERBOARD : AdColonyAdSize.BANNER;
            AdColony.requestAdView(getAdUnitId(), new AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(AdColonyAdView ad) {
                    // Detach, destroy and drop the previous banner before taking the new one, so
                    // the old view is not left attached to its parent or holding its content.
                    if(MkAdColonyPlugin.this.bannerView != null){
                        ViewParent parent = bannerView.getParent();
                        if(parent != null){
                            ((ViewGroup)parent).removeView(bannerView);
                        }
                        bannerView.destroy();
                        MkAdColonyPlugin.this.bannerView = null;
                    }

                    // From here on getAdView returns the new ad rather than the one just
                    // destroyed.
                    MkAdColonyPlugin.this.bannerView = ad;
                    TLog.e(TAG, "bannerView.getChildCount() = " + bannerView.getChildCount());
                    // With zero or several children, or a child that is not a ViewGroup with
                    // FrameLayout params, the layout is left as the SDK built it.
                    if (bannerView.getChildCount() == 1) {
                        View potentialWebView = bannerView.getChildAt(0);
                        if ((potentialWebView instanceof ViewGroup) && (potentialWebView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                            // Center the single child inside the banner view
                            ((FrameLayout.LayoutParams)potentialWebView.getLayoutParams()).gravity = Gravity.CENTER;
                        }
                    }

                    // The plugin listener may be unset, so every forward in this class is guarded
                    // the same way.
                    if(getMkAdPluginListener() != null){
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    // Only a fixed message is reported; the zone object is not inspected.
                    super.onRequestNotFilled(zone);
                    if(getMkAdPluginListener() != null){
                        getMkAdPluginListener().onAdPluginFailedToLoad("Request Not Filled");
                    }
                }

                @Override
                public void onOpened(AdColonyAdView ad) {
                    super.onOpened(ad);
                }

                @Override
                public void onClosed(AdColonyAdView ad) {
                    super.onClosed(ad);
                }

                @Override
                public void onClicked(AdColonyAdView ad) {
                    super.onClicked(ad);
                    if(getMkAdPluginListener() != null){
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }

                @Override
                public void onLeftApplication(AdColonyAdView ad) {
                    super.onLeftApplication(ad);
                }
            }, adSize, adOptions);

            // Fires right after the request is handed to AdColony, not after it completes; the
            // fill callbacks report the outcome separately.
            if(getMkAdPluginListener() != null){
                getMkAdPluginListener().onAdPluginBeforeToLoad();
            }
        });

    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {
            // Final so that the onExpiring re-request can reuse the same options.
            final AdColonyAdOptions adOptions = new AdColonyAdOptions();

            // Turn off confirmation and result pop-up dialogues for video ad plays
            if(isRewardAd()){
                adOptions.enableConfirmationDialog(false);
                adOptions.enableResultsDialog(false);
                // The reward listener is set on AdColony itself rather than on this request, and
                // it is set again on every rewarded load.
                AdColony.setRewardListener(
                        reward -> {
                            // A successful reward means the video was not skipped
                            if(reward.success()) {
                                bSkippedRewardedVideo = false;
                            }
                        });
            }

            AdColony.requestInterstitial(getAdUnitId(), new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // Kept for showInterstitialOrRewardAd to display later.
                    MkAdColonyPlugin.this.interstitialAd = ad;

                    if(getMkAdPluginListener() != null){
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    if(getMkAdPluginListener() != null){
                        getMkAdPluginListener().onAdPluginFailedToLoad("Request Not Filled");
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    if(getMkAdPluginListener() != null){
                        getMkAdPluginListener().onAdPluginOpened();
                    }
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    if(getMkAdPluginListener() != null){
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    if(getMkAdPluginListener() != null){
                        // The flag is true when show set it for a rewarded ad and no successful
                        // reward cleared it. For example, a rewarded video closed early reports
                        // SKIPPED, while one that earned its reward reports COMPLETED.
                        if(bSkippedRewardedVideo){
                            // skipped rewarded video
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                        }else {
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                        }
                    }
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // Ad expired, need to request a new ad
                    AdColony.requestInterstitial(getAdUnitId(), this, adOptions);
                }
            }, adOptions);

            if(getMkAdPluginListener() != null){
                getMkAdPluginListener().onAdPluginBeforeToLoad();
            }
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // An expired ad is treated like no ad: the caller gets false and no show is attempted.
        if(interstitialAd != null && !interstitialAd.isExpired()){
            BaseApplication.runOnUiThread(() -> {
                if(isRewardAd()){
                    // Set before showing so that a close without a successful reward reports
                    // SKIPPED; the reward listener clears it when a reward succeeds.
                    bSkippedRewardedVideo = true;
                }
                interstitialAd.show();
            });

            // Returns true at once; the actual show happens later on the UI thread.
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onDestroy() {

    }

}
