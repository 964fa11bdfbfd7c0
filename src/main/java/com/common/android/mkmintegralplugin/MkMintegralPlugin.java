/*
 * Wires the Mintegral SDK into the host's ad plugin base: it loads and shows a banner, an
 * interstitial or a rewarded video, and turns SDK listener events into the base class's loaded,
 * failed, opened, clicked and closed callbacks. Each request first passes through checkSDKInit,
 * which splits the configured "appId-appKey" string and hands both parts to
 * MkMintegralSdkInitializer with a continuation listener from the base class. Loads run on the UI
 * thread against the current main activity. The three SDK objects are plugin state shared between
 * load, show and the activity lifecycle callbacks, which pause, resume and tear them down when the
 * main activity changes state.
 */
package com.common.android.mkmintegralplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

/**
 * Mintegral 广告插件
 */
public class MkMintegralPlugin extends MkAdBasePlugin implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MkMintegralPlugin";
    /**
     * Replaced on every banner load and set to null when the main activity is destroyed, so
     * getAdView can return null before the first load or after teardown.
     */
    private MBBannerView bannerAdView;
    /**
     * Created on the first interstitial load and reused by later loads until the main activity is
     * destroyed.
     */
    private MBNewInterstitialHandler interstitialAd;
    /**
     * Obtained from MBridgeSDKManager on the first rewarded load and reused until the main
     * activity is destroyed, when it is also released through the manager.
     */
    private MBRewardVideoHandler rewardedAd;

    /**
     * Lifecycle callbacks are registered only if the application is known when the plugin is
     * built; otherwise banner pause/resume and the teardown in onActivityDestroyed never run for
     * this instance.
     */
    public MkMintegralPlugin() {
        if (CustomActivityManager.getInstance().getApplication() != null) {
            CustomActivityManager.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * If there is no application context it returns silently, so the listener is never called and
     * the request goes no further. The config value must hold a dash: "123-abc" gives id "123" and
     * key "abc", while "123abc" leaves both empty, which makes the initializer throw. Only the
     * first two parts are used, so "a-b-c" gives id "a" and key "b".
     */
    private void checkSDKInit(SDKInitializeListener sdkInitializeListener) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        String appIdAndKey = getAppId();
        if (TextUtils.isEmpty(appIdAndKey)) {
            throw new RuntimeException("Mintegral SDK needs app id and app key to initialize");
        }
        // 格式为 "appId-appKey"
        String id = "";
        String key = "";
        String[] split = appIdAndKey.split("-");
        if (split.length > 1) {
            id = split[0];
            key = split[1];
        }

        MkMintegralSdkInitializer.getInstance().init(context, id, key, sdkInitializeListener);
    }

    @Override
    public View getAdView() {
        return bannerAdView;
    }


    @Override
    public void requestBannerAd() {
        // The listener from the base class carries the banner request forward once the initializer
        // reports success or that init is in progress.
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        // Same path as the banner, with a listener that continues the interstitial or rewarded
        // request instead.
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        // Creating and loading the banner view must happen on the UI thread, so the whole load is
        // posted there.
        BaseApplication.runOnUiThread(() -> {
            // Releasing the previous view first keeps a single live banner; the host must fetch
            // the new view again through getAdView.
            if (bannerAdView != null) {
                bannerAdView.release();
                bannerAdView = null;
            }

            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            // With no main activity there is nothing to host the view, so no banner is built and
            // no load callback fires.
            if (activity == null) {
                return;
            }
            // A released view cannot load again, so every load gets a new view.
            bannerAdView = new MBBannerView(activity);

            BannerSize bannerSize;
            // Tablets get size type 3 with 728x90 dp; other devices get type 4 with zero
            // dimensions, and the layout size then follows whatever the BannerSize reports for its
            // width and height.
            if (AppUtils.isTablet(activity)) {
                bannerSize = new BannerSize(3, 728, 90);
            } else {
                bannerSize = new BannerSize(4, 0, 0);
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The BannerSize dimensions are dp values and are converted to pixels for the layout
            // params.
            layoutParams.width = (int) AppUtils.convertDpToPixel(bannerSize.getWidth());
            layoutParams.height = (int) AppUtils.convertDpToPixel(bannerSize.getHeight());
            bannerAdView.setLayoutParams(layoutParams);

            // The ad slot is passed to the SDK as the unit id and the ad unit id as the placement
            // id; the interstitial and rewarded loads use the same mapping.
            String unitId = getAdSlot();
            String placementId = getAdUnitId();
            bannerAdView.init(bannerSize, unitId, placementId);

            // 设置刷新时间
            bannerAdView.setRefreshTime(0);
            // Only load failure, load success and click reach the base class; the other banner
            // events are ignored.
            bannerAdView.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
                    processAdPluginCallbackAdLoadedFailed(errorMsg);
                }

                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                    processAdPluginCallbackAdLoaded();
                }

                @Override
                public void onLogImpression(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onClick(MBridgeIds mBridgeIds) {
                    processAdPluginCallbackAdClicked();
                }

                @Override
                public void closeFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void showFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onLeaveApp(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onCloseBanner(MBridgeIds mBridgeIds) {

                }
            }); // Add banner load state listener

            // The before-load callback runs before load() so the base class has recorded the
            // request before any SDK result can arrive.
            processAdPluginCallbackBeforeAdLoad();
            bannerAdView.load();
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        // Whether a reward or an interstitial is loaded is decided by isRewardAd at load time; the
        // show path checks it again, so the two must agree.
        BaseApplication.runOnUiThread(() -> {
            if (isRewardAd()) {
                loadRewardedAd();
            } else {
                loadInterstitialAd();
            }
        });
    }

    private void loadInterstitialAd() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        String unitId = getAdSlot();
        String placementId = getAdUnitId();
        // Because the handler is reused, the unit and placement ids read here only take effect on
        // first creation; later changes apply after the main activity is destroyed and the handler
        // is rebuilt.
        if (interstitialAd == null) {
            interstitialAd = new MBNewInterstitialHandler(activity, unitId, placementId);
            interstitialAd.setInterstitialVideoListener(new NewInterstitialListener() {
                @Override
                public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onLoadCampaignSuccess: " + Thread.currentThread() + " " + mBridgeIds.toString());
                }

                @Override
                public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onResourceLoadSuccess: " + Thread.currentThread() + " " + mBridgeIds.toString());
                    processAdPluginCallbackAdLoaded();
                }

                @Override
                public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                    TLog.d(TAG, "onResourceLoadFail errorMsg: " + errorMsg + " " + mBridgeIds.toString());
                    processAdPluginCallbackAdLoadedFailed(errorMsg);
                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                    TLog.d(TAG, "onShowFail: " + errorMsg + " " + mBridgeIds.toString());
                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onAdShow: " + mBridgeIds.toString());
                    processAdPluginCallbackAdOpened();
                }

                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    TLog.d(TAG, "onAdClose: " + "isCompleteView：" + rewardInfo.isCompleteView() + " " + mBridgeIds.toString());
                    processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
                }

                @Override
                public void onAdClicked(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onAdClicked: " + mBridgeIds.toString());
                    processAdPluginCallbackAdClicked();
                }

                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onVideoComplete: " + mBridgeIds.toString());
                }

                @Override
                public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    TLog.d(TAG, "onAdCloseWithNIReward: " + mBridgeIds.toString() + "  " + rewardInfo.toString());
                    if (rewardInfo.isCompleteView()) {
                        TLog.d(TAG, "Video playback/playable is complete.");
                    } else {
                        TLog.d(TAG, "Video playback/playable is not complete.");
                    }
                    int alertWindowStatus = rewardInfo.getRewardAlertStatus();
                    if (alertWindowStatus == MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN) {
                        TLog.d(TAG, "The dialog is not show.");
                    }
                    if (alertWindowStatus == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCONTINUE) {
                        TLog.d(TAG, "The dialog's continue button clicked.");
                    }
                    if (alertWindowStatus == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCANCEL) {
                        TLog.d(TAG, "The dialog's cancel button clicked.");
                    }
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onEndcardShow: " + mBridgeIds.toString());
                }
            });
        }

        // Runs on every call, including reloads of the cached handler.
        processAdPluginCallbackBeforeAdLoad();
        interstitialAd.load();
    }


    private void loadRewardedAd() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        String unitId = getAdSlot();
        String placementId = getAdUnitId();
        if (rewardedAd == null) {
            // The handler comes from the shared manager, and the listener and reward flag are set
            // only when it is first created.
            rewardedAd = MBridgeSDKManager.getInstance().createRewardVideoHandler(activity, unitId, placementId);
            rewardedAd.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onLoadSuccess(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onLoadSuccess: " + ((TextUtils.isEmpty(mBridgeIds.getPlacementId())) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                }

                @Override
                public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onVideoLoadSuccess: " + ((TextUtils.isEmpty(mBridgeIds.getPlacementId())) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                    processAdPluginCallbackAdLoaded();
                }

                @Override
                public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                    TLog.d(TAG, "onVideoLoadFail: " + errorMsg + "  " + mBridgeIds.toString());
                    processAdPluginCallbackAdLoadedFailed(errorMsg);
                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                    TLog.d(TAG, "onShowFail: " + errorMsg + "  " + mBridgeIds.toString());
                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onAdShow: " + mBridgeIds.toString());
                    processAdPluginCallbackAdOpened();
                    // The skip flag is raised when the video opens and cleared only by
                    // onVideoComplete, so a video closed before completion leaves it true for the
                    // base class.
                    bSkippedRewardedVideo = true;
                }

                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    TLog.d(TAG, "onAdClose : " + mBridgeIds.toString() + "  " + rewardInfo.toString());
                    // isCompleteView selects the close type: a full view reports COMPLETED and
                    // anything else reports SKIPPED.
                    if (rewardInfo.isCompleteView()) {
                        processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
                    } else {
                        processAdPluginCallbackAdClosed(AdCloseType.SKIPPED);
                    }
                }

                @Override
                public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onVideoAdClicked : " + ((TextUtils.isEmpty(mBridgeIds.getPlacementId())) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                    processAdPluginCallbackAdClicked();
                }

                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onVideoComplete : " + ((TextUtils.isEmpty(mBridgeIds.getPlacementId())) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                    bSkippedRewardedVideo = false;
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {
                    TLog.d(TAG, "onEndcardShow : " + ((TextUtils.isEmpty(mBridgeIds.getPlacementId())) ? "" : mBridgeIds.getPlacementId()) + "  " + mBridgeIds.getUnitId());
                }
            });
            rewardedAd.setRewardPlus(true);
        }

        processAdPluginCallbackBeforeAdLoad();
        rewardedAd.load();
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        boolean bOK = false;
        if (isRewardAd()) {
            if (rewardedAd != null && rewardedAd.isReady()) {
                BaseApplication.runOnUiThread(() -> {
                    rewardedAd.show();
                });
                bOK = true;

            }
        } else {
            if (interstitialAd != null && interstitialAd.isReady()) {
                BaseApplication.runOnUiThread(() -> {
                    interstitialAd.show();
                });
                bOK = true;
            }
        }
        return bOK;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the main activity hosts the banner, so only its resume and pause are passed to the
        // view.
        if (isMainActivity(activity) && bannerAdView != null) {
            TLog.d(TAG, "Mintegral banner onResume");
            bannerAdView.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isMainActivity(activity) && bannerAdView != null) {
            TLog.d(TAG, "Mintegral banner onPause");
            bannerAdView.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Detaching the listeners stops SDK callbacks from reaching this plugin once the main activity
     * is gone. The released views and handlers are dropped, so the next load builds new ones.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Other activities may come and go without touching the ads, which stay bound to the main
        // activity.
        if (isMainActivity(activity)) {
            if (bannerAdView != null) {
                bannerAdView.release();
                bannerAdView = null;
            }

            if (interstitialAd != null) {
                interstitialAd.setInterstitialVideoListener(null);
                interstitialAd = null;
            }

            if (rewardedAd != null) {
                rewardedAd.setRewardVideoListener(null);
                // The manager releases the rewarded handler by the ad unit id, the same value used
                // as its placement id at creation.
                MBridgeSDKManager.getInstance().releaseRewardVideoHandler(getAdUnitId());
                rewardedAd = null;
            }
        }
    }


    /**
     * Compared by reference against the activity manager's current main activity; if none is set,
     * every activity compares unequal.
     */
    private boolean isMainActivity(Activity activity) {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        return activity == mainActivity;
    }

    @Override
    public String getSDKName() {
        return "Mintegral";
    }

    /**
     * Nothing is torn down here; all cleanup is done in onActivityDestroyed for the main activity.
     */
    @Override
    public void onDestroy() {

    }

}
