/*
 * Adapts the IronSource mediation SDK to the MkAdBasePlugin contract for one banner or full-screen
 * (interstitial or rewarded) ad unit. Every request goes through initSDK, which registers the
 * full-screen listeners and passes a base-class listener to the shared MkIronSourceSdkInitializer,
 * so the base class decides what runs once the SDK is ready. The banner layout is the only state
 * kept here: it is created lazily on the UI thread, reused by later loads, returned by getAdView
 * and destroyed in onDestroy. SDK events reach the plugin listener only when one is set, and load
 * and show calls are posted to the UI thread.
 */
package com.common.android.mkironsourceadapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class MkIronSourcePlugin extends MkAdBasePlugin {

    private static final String TAG = "MkIronSourceAdapter";

    /**
     * Null until the first loadBanner that finds a main activity, and again after onDestroy;
     * getAdView returns null in both states.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout;

    @Override
    public void onDestroy() {
        // Nulling the field after destroying lets a later loadBanner create a fresh layout instead
        // of reusing the destroyed one.
        if (mIronSourceBannerLayout != null) {
            IronSource.destroyBanner(mIronSourceBannerLayout);
            mIronSourceBannerLayout = null;
        }
    }

    @Override
    public View getAdView() {
        return mIronSourceBannerLayout;
    }

    @Override
    public void requestBannerAd() {
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    /**
     * Does nothing when no main activity is registered, so the request is dropped without any
     * listener callback; an empty app key throws instead. Listeners are registered before init on
     * every call, including when the SDK is already initialized.
     */
    protected void initSDK(SDKInitializeListener sdkInitializeListener) {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity != null) {
            String appKey = getAppId();
            if (TextUtils.isEmpty(appKey)) {
                throw new RuntimeException("IronSource SDK need app key to initialize");
            }
            initIronSourceFullScreenAdListeners();
            MkIronSourceSdkInitializer.getInstance().init(mainActivity, appKey, sdkInitializeListener);
        }
    }

    @Override
    protected void loadBanner() {
        BaseApplication.runOnUiThread(() -> {
            Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
            // The layout is created once per plugin: tablets get 728x90 and other devices 320x50.
            // With no main activity and no earlier layout the field stays null and nothing below
            // runs.
            if (mainActivity != null && mIronSourceBannerLayout == null) {
                mIronSourceBannerLayout = IronSource.createBanner(mainActivity, AppUtils.isTablet(mainActivity) ? new ISBannerSize(728, 90) : new ISBannerSize(320, 50));
            }

            if (mIronSourceBannerLayout != null) {
                // Drops the listener bound by any earlier load on this reused layout so that only
                // the listener set next receives this load's events.
                mIronSourceBannerLayout.removeBannerListener();
                mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginLoaded();
                        }
                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginFailedToLoad(ironSourceError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onBannerAdClicked() {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginClicked();
                        }
                    }

                    @Override
                    public void onBannerAdScreenPresented() {
                    }

                    @Override
                    public void onBannerAdScreenDismissed() {
                    }

                    @Override
                    public void onBannerAdLeftApplication() {
                    }
                });
                // onAdPluginBeforeToLoad is reported after the load call has been issued, not
                // before it.
                IronSource.loadBanner(mIronSourceBannerLayout);
                if (getMkAdPluginListener() != null) {
                    getMkAdPluginListener().onAdPluginBeforeToLoad();
                }
            }
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        // Rewarded units make no load call here, and an interstitial is requested only when none
        // is ready, so repeated calls while one is ready issue nothing.
        if (!isRewardAd() && !isAdLoaded()) {
            BaseApplication.runOnUiThread(() -> {
                IronSource.loadInterstitial();
            });
        }
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // A reward ad shows only a rewarded video, and an interstitial ad only an interstitial.
        if (isRewardAd() && IronSource.isRewardedVideoAvailable()) {
            // Returning true means only that the show call was posted to the UI thread; false
            // means neither branch matched and nothing was posted.
            BaseApplication.runOnUiThread(() -> {
                IronSource.showRewardedVideo();
            });
            return true;
        } else if (!isRewardAd() && IronSource.isInterstitialReady()) {
            BaseApplication.runOnUiThread(() -> {
                IronSource.showInterstitial();
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean isAdLoaded() {
        // Readiness comes straight from the static IronSource state, not from a flag kept by this
        // plugin.
        if (isRewardAd()) {
            return IronSource.isRewardedVideoAvailable();
        }

        return IronSource.isInterstitialReady();
    }

    @Override
    public String getSDKName() {
        return "IronSource";
    }

    /**
     * Banner units return at once. The listeners are set through static IronSource calls, so each
     * call replaces the previous listener of that kind, and the full-screen plugin that registered
     * last receives the events.
     */
    private void initIronSourceFullScreenAdListeners() {
        if (!getAdUnitConfig().isFullScreenAd()) return;

        if (isRewardAd()) {
            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {
                    // bSkippedRewardedVideo becomes true on open and is cleared only by
                    // onRewardedVideoAdRewarded. Close therefore reports SKIPPED unless a reward
                    // arrived in between: open, rewarded, closed gives COMPLETED, while open,
                    // closed gives SKIPPED.
                    bSkippedRewardedVideo = true;
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginOpened();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (getMkAdPluginListener() != null) {
                        if (bSkippedRewardedVideo) {
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                        } else {
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    // Only a change to available is forwarded as a load; losing availability sends
                    // nothing.
                    if (getMkAdPluginListener() != null && available) {
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onRewardedVideoAdStarted() {
                }

                @Override
                public void onRewardedVideoAdEnded() {
                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    bSkippedRewardedVideo = false;
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                }

                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }
            });
        } else {
            // Forwards ready, opened, closed and clicked; close always reports COMPLETED, and load
            // or show failures are not passed on.
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                }

                @Override
                public void onInterstitialAdOpened() {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginOpened();
                    }
                }

                @Override
                public void onInterstitialAdClosed() {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                }

                @Override
                public void onInterstitialAdClicked() {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }
            });
        }
    }
}
