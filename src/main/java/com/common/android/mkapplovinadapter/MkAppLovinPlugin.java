/*
 * Adapts AppLovin MAX banner, interstitial and rewarded ads to the MkAdBasePlugin callbacks. Each
 * request first goes through MkApplovinAdSdkInitializer and then continues through
 * processBannerRequestAfterSDKInitialized or processFullScreenAdRequestAfterSDKInitialized.
 * loadBanner and loadInterstitialOrReward build or reuse the MAX ad object on the UI thread,
 * attach a listener that turns MAX events into processAdPluginCallback* calls, and start the load.
 * When the ad unit config allows it and the slot holds an AMAZON- entry, the first load on this
 * plugin waits for AmzApsUtil's response and passes it as a local extra parameter before loading.
 * Interstitials from one network get a 5-second close timeout, and bProcessedAdClosed keeps the
 * close from being reported twice.
 */
package com.common.android.mkapplovinadapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzApsUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MkAppLovinPlugin extends MkAdBasePlugin {
    private static final String TAG = "MkAppLovinAdapter";
    /**
     * Created lazily on the first interstitial request and reused afterwards; only its listener is
     * replaced on each request.
     */
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    /**
     * Shared by the banner, interstitial and rewarded paths, so only the first load of any format
     * on this instance takes the AmzApsUtil path.
     */
    private boolean bFirstTimeAmaApsLoad = true;
    private MaxAdView bannerAdView;

    /**
     * Kept so that onAdHidden or a later schedule can cancel a timeout that is still pending.
     */
    private ScheduledFuture<?> mAdCloseTimeoutScheduledFuture;
    private volatile boolean bProcessedAdClosed = false; // set when the timeout has already reported the ad as closed
    /**
     * Starts a one-shot 5000 ms task that reports the interstitial as closed with COMPLETED if
     * onAdHidden has not arrived by then. It does nothing when no interstitial object exists.
     */
    private void scheduleAdCloseTimeout() {
        if(null == interstitialAd) {
            return ;
        }
        TLog.e(TAG, "Start to monitor IronSource Ad-close timeout.... ");
        // Cancels any earlier pending timer so that at most one timeout is live at a time.
        if (mAdCloseTimeoutScheduledFuture != null) {
            mAdCloseTimeoutScheduledFuture.cancel(true);
            mAdCloseTimeoutScheduledFuture = null;
        }
        bProcessedAdClosed = false;
        // Example: the ad is displayed at 0 ms and no hide arrives by 5000 ms, so the task sets
        // the flag and reports the close. A hide at 7000 ms then sees the flag set, skips a second
        // report and clears the flag.
        mAdCloseTimeoutScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(() -> {
            bProcessedAdClosed = true;
            TLog.e(TAG, "Trigger ad-close timeout logic, maybe IronSource Ad SDK issue? ");
            processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
        }, 5000, TimeUnit.MILLISECONDS);
    }

    /**
     * Called from onAdHidden so a hide that comes in time wins and the timeout task never runs.
     */
    private void stopAdCloseTimeoutSchedule() {
        if (mAdCloseTimeoutScheduledFuture != null) {
            mAdCloseTimeoutScheduledFuture.cancel(true);
            mAdCloseTimeoutScheduledFuture = null;
        }
    }

    /**
     * Null until loadBanner has built the banner view on the UI thread.
     */
    @Override
    public View getAdView() {
        return this.bannerAdView;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void requestBannerAd() {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        // Without a main activity the request ends silently, and no load or failure callback is
        // made.
        if (mainActivity == null) {
            return;
        }

        MkApplovinAdSdkInitializer.getInstance().init(mainActivity, processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        // Same rule as the banner request: no main activity means no request and no callback.
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null) {
            return;
        }

        MkApplovinAdSdkInitializer.getInstance().init(mainActivity, processFullScreenAdRequestAfterSDKInitialized());
    }

    private boolean isSupportAmazonAps() {
        // Both conditions must hold: the config flag and a non-empty AMAZON- entry in the slot
        // string.
        boolean bRet = getAdUnitConfig().isSupportAmazonAps() && !TextUtils.isEmpty(pickupSlot("AMAZON-"));
        TLog.d(TAG, "isSupportAmazonAps:" + bRet);
        return bRet;
    }

    /**
     * Splits the slot on "/" and returns the rest of the first part that starts with the prefix,
     * or null when the slot is empty or no part matches. Example: "X-1/AMAZON-abc" with prefix
     * "AMAZON-" gives "abc".
     */
    private String pickupSlot(String prefix) {
        String adSlot = getAdSlot();
        if (TextUtils.isEmpty(adSlot)) {
            return null;
        }
        String[] arrAdSlot = adSlot.split("/");
        if (arrAdSlot.length > 0) {
            for (String _item : arrAdSlot) {
                if (_item.startsWith(prefix)) {
                    return _item.substring(prefix.length());
                }
            }
        }
        return null;
    }

    private void requestNormalInterstitialAd() {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null) {
            return;
        }
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(getAdUnitId(), mainActivity);
        }

        // A new listener is set on every request, so events go only to the listener from the
        // latest request.
        interstitialAd.setListener(new MaxAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                processAdPluginCallbackAdLoaded();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                processAdPluginCallbackAdOpened();
                // A flag the timeout left set for an earlier ad must not suppress this ad's close.
                bProcessedAdClosed = false;
                String networkName = ad.getNetworkName();
                if(null != networkName){
                    TLog.d(TAG, "Network Name:"+networkName);
                    // The name check ignores case; only this network gets the close timeout.
                    if(networkName.equalsIgnoreCase("IronSource")){
                        scheduleAdCloseTimeout();
                    }
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                stopAdCloseTimeoutSchedule();
                // Reports the close only if the timeout has not already reported it, so each shown
                // ad is reported as closed once.
                if(! bProcessedAdClosed) {
                    processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
                }
                bProcessedAdClosed = false;
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                processAdPluginCallbackAdClicked();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                processAdPluginCallbackAdLoadedFailed(error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });

        // The first load waits for AmzApsUtil's callback before loading; every later load starts
        // at once in the else branch.
        if (this.isSupportAmazonAps() && bFirstTimeAmaApsLoad) {
            bFirstTimeAmaApsLoad = false;
            Bundle params = new Bundle();
            params.putInt("ACTION", AmzApsUtil.ACTION_CREATE_LOADER);
            String slot = pickupSlot("AMAZON-");
            params.putString("AD_SLOT", slot);
            // The AD_TYPE differs by format in this class: 11 for banner, 12 for interstitial and
            // 13 for rewarded.
            params.putInt("AD_TYPE", 12);
            AmzApsUtil.getMediationSDKInitUtil().handleExtraWork(params);
            TLog.d(TAG, "AmzApsUtil.loadAd: slot=" + slot + ",interstitial start...");
            AmzApsUtil.loadAd(slot, (key, val) -> {
                TLog.d(TAG, "AmzApsUtil.loadAd callback: slot=" + slot + ", response key:" + key);
                // The key/value from the callback is set before loadAd, so this load request
                // carries it.
                interstitialAd.setLocalExtraParameter(key, val);
                interstitialAd.loadAd();
                processAdPluginCallbackBeforeAdLoad();
            });
        } else {
            processAdPluginCallbackBeforeAdLoad();
            interstitialAd.loadAd();
        }
    }

    private void requestRewardedAd() {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null) {
            return;
        }
        if (rewardedAd == null) {
            // Obtained through the library's getInstance for this ad unit id rather than built
            // with a constructor as the interstitial is.
            rewardedAd = MaxRewardedAd.getInstance(this.getAdUnitId(), mainActivity);
        }
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                TLog.d(TAG, "onRewardedVideoStarted");
                // Treats the video as skipped once it starts, until onUserRewarded supplies a
                // reward.
                bSkippedRewardedVideo = true;
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                TLog.d(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // A non-null reward clears the skipped flag, so a video that was watched to the
                // end closes as COMPLETED.
                bSkippedRewardedVideo = reward == null;
                TLog.d(TAG, "onUserRewarded, skipped =" + bSkippedRewardedVideo);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                TLog.d(TAG, "Reward Ad onAdLoaded:" + ad.getAdUnitId());
                processAdPluginCallbackAdLoaded();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                processAdPluginCallbackAdOpened();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                TLog.d(TAG, "Rewarded: onAdHidden, skipped =" + bSkippedRewardedVideo );
                // The close type depends on whether onUserRewarded ran with a reward before the ad
                // was hidden.
                processAdPluginCallbackAdClosed(bSkippedRewardedVideo ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                processAdPluginCallbackAdClicked();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                TLog.e(TAG, "Rewarded onAdLoadFailed:" + adUnitId + ",error = " + error.getMessage());
                processAdPluginCallbackAdLoadedFailed("Rewarded: " + error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        if (this.isSupportAmazonAps() && bFirstTimeAmaApsLoad) {
            bFirstTimeAmaApsLoad = false;
            Bundle params = new Bundle();
            params.putInt("ACTION", AmzApsUtil.ACTION_CREATE_LOADER);
            String slot = pickupSlot("AMAZON-");
            params.putString("AD_SLOT", slot);
            params.putInt("AD_TYPE", 13);
            AmzApsUtil.getMediationSDKInitUtil().handleExtraWork(params);
            TLog.d(TAG, "AmzApsUtil.loadAd: slot=" + slot + ",reward start...");
            AmzApsUtil.loadAd(slot, (key, val) -> {
                TLog.d(TAG, "AmzApsUtil.loadAd callback: slot=" + slot + ", response key:" + key);
                rewardedAd.setLocalExtraParameter(key, val);
                processAdPluginCallbackBeforeAdLoad();
                rewardedAd.loadAd();
            });
        } else {
            processAdPluginCallbackBeforeAdLoad();
            rewardedAd.loadAd();
        }
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        if (this.isRewardAd()) {
            if (rewardedAd != null && rewardedAd.isReady()){
                BaseApplication.runOnUiThread(() -> rewardedAd.showAd());
                return true;
            }
        }else {
            if (interstitialAd != null && interstitialAd.isReady()) {
                BaseApplication.runOnUiThread(() -> interstitialAd.showAd());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void loadBanner() {
        // The banner view is built, configured and loaded on the UI thread.
        BaseApplication.runOnUiThread(() -> {
            Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
            if (mainActivity == null) {
                return;
            }

            if (bannerAdView == null) {
                // Tablets get the LEADER format and other devices get BANNER; the format is fixed
                // when the view is first created.
                MaxAdFormat adFormat = AppUtils.isTablet(mainActivity) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
                bannerAdView = new MaxAdView(getAdUnitId(), adFormat, mainActivity);
            }

            bannerAdView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Ignores load events for any ad unit other than this plugin's.
                    if (ad.getAdUnitId().equals(getAdUnitId())) {
                        processAdPluginCallbackAdLoaded();
                        if (bannerAdView != null) {
                            // Stops auto refresh after a successful load, so a new banner comes
                            // only from the next loadBanner call.
                            bannerAdView.stopAutoRefresh();
                        }
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    processAdPluginCallbackAdClicked();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    processAdPluginCallbackAdLoadedFailed(error.getMessage());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                }

            });

            // The same first-load-only AmzApsUtil step as the full-screen paths, with AD_TYPE 11.
            if (this.isSupportAmazonAps() && bFirstTimeAmaApsLoad) {
                bFirstTimeAmaApsLoad = false;
                Bundle params = new Bundle();
                params.putInt("ACTION", AmzApsUtil.ACTION_CREATE_LOADER);
                String slot = pickupSlot("AMAZON-");
                params.putString("AD_SLOT", slot);
                params.putInt("AD_TYPE", 11);
                AmzApsUtil.getMediationSDKInitUtil().handleExtraWork(params);
                TLog.d(TAG, "AmzApsUtil.loadAd: slot=" + slot + ",banner start...");
                AmzApsUtil.loadAd(slot, (key, val) -> {
                    TLog.d(TAG, "AmzApsUtil.loadAd callback: slot=" + slot + ", response key:" + key);
                    bannerAdView.setLocalExtraParameter(key, val);
                    processAdPluginCallbackBeforeAdLoad();
                    bannerAdView.loadAd();
                });
            } else {
                processAdPluginCallbackBeforeAdLoad();
                bannerAdView.loadAd();
            }
        });

    }

    @Override
    protected void loadInterstitialOrReward() {
        // Decides between rewarded and interstitial through isRewardAd on the UI thread, because
        // both request methods create MAX objects tied to the activity.
        BaseApplication.runOnUiThread(() -> {
            if (isRewardAd()) {
                requestRewardedAd();
            } else {
                requestNormalInterstitialAd();
            }
        });

    }

    @Override
    public String getSDKName() {
        return "Applovin";
    }
}
