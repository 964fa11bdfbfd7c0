/*
 * Loads and shows one full-screen ad unit for a single configured vendor: an SDK interstitial or
 * rewarded ad, a native ad, a custom image or video creative downloaded to app storage, a promo
 * creative, or an ad from a plugin created by reflection. requestAd starts every load started
 * here; after its gate it dispatches by vendor on the UI thread, and the load paths count
 * themselves in pendingLoads and end in handleAdLoaded or onAdFailed. showAd dispatches the same
 * way. Open, close and click signals from the SDK, the plugin and the native and cross-promo
 * screens converge on handleAdOpened, handleAdClosed and reportClick, which keep isLoaded and
 * isShowing and notify both listeners.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.analytics.AdsAnalytics;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.admobnative.NativeAdCloseListener;
import com.common.android.ads.platform.multiple.admobnative.NativeAdEvent;
import com.common.android.ads.platform.multiple.admobnative.NativeAdManager;
import com.common.android.ads.platform.multiple.promoad.PromoAdListener;
import com.common.android.ads.platform.multiple.promoad.PromoAdManager;
import com.common.android.ads.platform.multiple.promoad.PromoAdTask;
import com.common.android.ads.platform.multiple.videonative.CrossPromoListener;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossImageInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.PromoAdCreative;
import com.common.android.ads.platform.multiple.videonative.VideoNativeAdEvent;
import com.common.android.ads.platform.multiple.videonative.VideoNativeAdManager;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.common.android.view.LoadingOverlayManager;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class InterstitialAdController implements AppEventListener, NativeAdCloseListener, CrossPromoListener {
    /**
     * Default tag only; Builder.build replaces it with getLogTag's result, which depends on the ad
     * type, so a controller built without the Builder keeps "InterstitialLog" for every type.
     */
    private String logTag = "InterstitialLog";

    /**
     * One SDK ad object per vendor and ad type pair: interstitialAd for ADMOB interstitials,
     * adManagerInterstitial for DFP interstitials, rewardedAd for ADMOB rewarded and dfpRewardedAd
     * for DFP rewarded. The shared full-screen callback nulls only interstitialAd and rewardedAd
     * when an ad is shown or dismissed, so those two cannot be shown a second time.
     */
    private InterstitialAd interstitialAd;
    private AdManagerInterstitialAd adManagerInterstitial;
    private RewardedAd rewardedAd;
    private RewardedAd dfpRewardedAd;
    /**
     * Application context taken in the constructor and nulled by destroy; once null, requestAd
     * returns false, and cancelPendingTasks and startShowTimeout skip their loading-overlay work.
     */
    private Context context;
    /**
     * Created at most once by initAdapter; it serves every vendor that showAd and requestAd send
     * to their default branch, and it answers isLoaded for UNITY and IRON_SOURCE.
     */
    private MkAdBasePlugin adPlugin = null;

    /**
     * Set by handleAdLoaded; cleared by handleAdClosed, the plugin's before-load callback, a null
     * promo creative, the show timeout, and the native and custom show paths just before they
     * start their activity.
     */
    private boolean isLoaded = false;
    /**
     * Main-looper handler for message codes 60100 and 70001. It is created lazily by initHandler
     * and dropped by removeHandler, which is why recover and resume call initHandler before
     * requesting.
     */
    protected Handler handler = null;
    /**
     * When message 70001 arrives while the controller is disabled, it is rescheduled after this
     * delay, so it repeats every 10000 ms until the controller is enabled again.
     */
    protected int handlerDelayMs = 10000;
    /**
     * Holds at most one pending delayed message, because scheduleTimer cancels the previous timer
     * before creating a new one.
     */
    protected Timer scheduledTimer = null;
    /**
     * Count of loads in flight. Every load path increments it right before issuing its request,
     * and handleAdLoaded and onAdFailed each decrement it once. requestAd refuses to start while it
     * is above zero, so any increment must be matched by exactly one of those callbacks.
     */
    protected int pendingLoads = 0;
    private String adUnitId = null;
    /**
     * Selects the load and show branch. isLoaded, showAd, destroy and the UI-thread part of
     * requestAd all switch on it, so it must be set before any of them run.
     */
    private AdVendor adVendor = null;
    private String adSlot = null;
    private String appId = null;
    /**
     * True from handleAdOpened until handleAdClosed or a promo close in onVideoAdClosed; while
     * true, shouldSkipRequest drops new requests.
     */
    private boolean isShowing = false;
    /**
     * Zero-based position; every log line prints priority + 1, so priority 0 logs as "Ad_1" and
     * the default -1 logs as "Ad_0".
     */
    private int priority = -1;
    private AdType adType = AdType.AdTypeInterstitialAds;
    /**
     * Only its size is read here, as the queue index requeueAd passes to AdsManager; the default
     * empty list gives index 0.
     */
    private List<InterstitialAdController> tasks = new ArrayList<>();
    /**
     * Used for rewarded ads only. The show paths set it to true just before showing, and the
     * earned-reward callback sets it to false. On dismissal, true maps to SKIPPED and false to
     * COMPLETED, so a user who earned the reward gets a completed close.
     */
    private boolean canSkip = true;
    /**
     * Seconds since the epoch of the last successful load, or -1 after a failure or a close.
     */
    private long loadedTime = -1;
    /**
     * If neither handleAdOpened nor handleAdClosed runs within this many milliseconds after a show
     * starts, the show-timeout task counts it as a failed show and requests again.
     */
    private int showTimeoutMs = 6000;
    /**
     * Cleared only by disable; set again by resume and by both close handlers. While false,
     * shouldSkipRequest drops every request.
     */
    private boolean enabled = true;
    /**
     * Reason of the latest accepted request for non-promo vendors; for DFP_CUSTOM_PROMO the reason
     * is kept in PromoAdManager instead.
     */
    private String lastLoadReason = "";
    private String sessionId = UUID.randomUUID().toString();
    /**
     * The previous native ad is destroyed when a new one arrives, so only the latest is held.
     */
    private NativeAd nativeAd;
    /**
     * Lets resume skip the request on its first call and request on every later one.
     */
    private int resumeCount = 0;
    /**
     * Destroyed before each custom-format or promo load, so at most one is held at a time.
     */
    private NativeCustomFormatAd customFormatAd;
    private PromoAdCreative promoCreative;
    /**
     * Created once by initPromoCallback and reused; the same instance is passed to handlePromoJson
     * and attached to another controller's running PromoAdTask.
     */
    private PromoAdListener promoCallback = null;

    // Sample cross-promo creative list
    private String samplePromoJson = "[\n  {\n    \"format\": \"https://adclick.g.doubleclick.net/pcs/click?xai=AKAOjst5SKZ2kulqJppcliFNw_dVCYncMUUH4PnS1ovkEQVVAZrUgOoBT_UNNVVJH_PCsPeGVHoCPG-mPXmi6inxrQ_EmfzBIgmoPjJFNdv2fvOQC10lWMUKnZZAliA07dVCLk5Cjq9pKQfV3YBgcbZwMKd4jpSfRMn0s9ShAmE-NeDDl4KCsK0YNIDDrDnirYYhFP_p87e-JKYD09pGIRnE6Np_XDICu89dTohjsYNgQwWFkN_ZGEaJ8HAdpOh-gQhMAzfK17XD425S86JGSbgrlnBvU-vrc4UImOuVOoZdy6LoO7MsJ9wV8dSXM6IqGHRXUU1i7NMeellwdhfH&sai=AMfl-YSVNpEdUa3XBDqvn1yXsYa1HBWbZ5Y1D0qyNclWWneoJyuEoXySr6SVlonoo63L1eqvd-HuyXaVmwdGonXm6jEIJn-e86FVgeRA71ik9NxIJ4nunjIcN8_c1z4kRNJpLvPdEowvdQz9-vN88lIdFCqM3JM9FvyiwhgM&sig=Cg0ArKJSzEsylFh7_fHHEAE&urlfix=1&adurl=\",\n    \"rank\": 1,\n    \"frequency\": 2,\n    \"type\": \"vitial\",\n    \"store_id\": \"com.example.first\",\n    \"video_download_url\": \"https://promo-cdn.example/file/crosspromo/video/level1/FOOD0006G-video-4-level1.mp4\",\n    \"image_download_url\": \"https://promo-cdn.example/file/crosspromo/image/level1/FOOD0006G-image-4-level1.jpg\",\n    \"gif_download_url\": \"\",\n    \"video_click_url\": \"market://details?id=com.example.first&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n    \"image_click_url\": \"market://details?id=com.example.first&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n    \"gif_click_url\": \"\"\n  },\n  {\n    \"format\": \"\",\n    \"rank\": 2,\n    \"frequency\": 1,\n    \"type\": \"vitial\",\n    \"store_id\": \"com.example.second\",\n    \"video_download_url\": \"https://promo-cdn.example/file/crosspromo/video/level1/FOOD0013G-video-2-level1.mp4\",\n    \"image_download_url\": \"https://promo-cdn.example/file/crosspromo/image/level1/FOOD0013G-image-3-level1.jpg\",\n    \"gif_download_url\": \"\",\n    \"video_click_url\": \"market://details?id=com.example.second&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n    \"image_click_url\": \"market://details?id=com.example.second&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n    \"gif_click_url\": \"\"\n  },\n  {\n    \"format\": \"\",\n    \"rank\": 3,\n    \"frequency\": 1,\n    \"type\": \"vitial\",\n    \"store_id\": \"com.example.third\",\n    \"video_download_url\": \"https://promo-cdn.example/file/crosspromo/video/level1/FOOD0008G-video-1-level1.mp4\",\n    \"image_download_url\": \"https://promo-cdn.example/file/crosspromo/image/level1/FOOD0008G-image-1-level1.jpg\",\n    \"gif_download_url\": \"\",\n    \"video_click_url\": \"market://details?id=com.example.third&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n    \"image_click_url\": \"market://details?id=com.example.third&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n    \"gif_click_url\": \"\"\n  },\n  {\n    \"format\": \"\",\n    \"rank\": 4,\n    \"frequency\":100,\n    \"type\": \"vitial\",\n    \"store_id\": \"com.example.third\",\n    \"video_download_url\": \"https://promo-cdn.example/file/crosspromo/video/level1/FOOD0008G-video-2-level1.mp4\",\n    \"image_download_url\": \"https://promo-cdn.example/file/crosspromo/image/level1/FOOD0008G-image-2-level1.jpg\",\n    \"gif_download_url\": \"\",\n    \"video_click_url\": \"market://details?id=com.example.third&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n    \"image_click_url\": \"market://details?id=com.example.third&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n    \"gif_click_url\": \"\"\n  }\n]";

    private Timer timeoutTimer;
    /**
     * Pending show-timeout task from startShowTimeout; cancelPendingTasks cancels it, and that
     * runs on every open and close.
     */
    private ScheduledFuture<?> showTimeoutFuture;

    /**
     * Receives open, close, failure and show-failure events for this controller; destroy nulls it,
     * and every call site checks for null.
     */
    private InterstitialStateListener stateListener;
    /**
     * App-facing listener for loaded, failed, clicked and collapsed events; the reward and
     * open-with-info calls reach it only when it is an ExtendedAdsListener.
     */
    private AdsListener adsListener;

    /**
     * One instance, created lazily and attached to all four SDK ad types, so their show,
     * impression and dismiss events share the handling below.
     */
    private FullScreenContentCallback fullScreenCallback;

    /**
     * The rewarded check wins: AdTypeRewardedAds gives "RewardedLog", AdTypeHouseInterstitialAds
     * gives "HouseLog", and any other type gives "InterstitialLog".
     */
    public static String getLogTag(InterstitialAdController controller) {
        String tag = controller.getAdType() == AdType.AdTypeHouseInterstitialAds ? "HouseLog" : "InterstitialLog";
        return controller.getAdType() == AdType.AdTypeRewardedAds ? "RewardedLog" : tag;
    }

    /**
     * Keeps only the application context, so the controller holds no activity; shows look up the
     * activity they need at call time.
     */
    public InterstitialAdController(Context context) {
        this.context = context.getApplicationContext();
        initHandler();
    }

    /**
     * An empty result means this app id has no plugin, and initAdapter then creates none.
     */
    private String getAdapterClassName() {
        return AdsManager.getInstance().getAdPluginName(getAppId());
    }

    /**
     * Dismissal releases the SDK ad and closes with COMPLETED, or for rewarded ads with SKIPPED
     * unless the reward was earned. The impression, not the showed event, is treated as the open,
     * and that also cancels the show timeout.
     */
    private FullScreenContentCallback getFullScreenCallback() {
        if (fullScreenCallback == null) {
            fullScreenCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    interstitialAd = null;
                    rewardedAd = null;
                    // canSkip decides only for rewarded ads; an interstitial dismissal always
                    // counts as completed.
                    if (!isRewardedAd()) {
                        handleAdClosed(AdCloseType.COMPLETED);
                    } else {
                        handleAdClosed(canSkip ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Only the ad references are cleared here. No open or close follows, so the
                    // show timeout started earlier fires after showTimeoutMs, reports
                    // onAdShowFailed and requests a new ad.
                    super.onAdFailedToShowFullScreenContent(adError);
                    interstitialAd = null;
                    rewardedAd = null;
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    TLog.d(logTag, "GMA callback: onAdImpression, " + getAdUnitId());
                    handleAdOpened();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the references here makes the ad object single-use. isLoaded stays
                    // true until the dismissal reaches handleAdClosed, and the ADMOB show methods
                    // still refuse because the object is null.
                    super.onAdShowedFullScreenContent();
                    interstitialAd = null;
                    rewardedAd = null;
                }
            };
        }
        TLog.d(logTag, "googleAdsListener:" + fullScreenCallback);
        return fullScreenCallback;
    }

    /**
     * Promo reasons are read from PromoAdManager, where setLastLoadReason stores them, so the
     * logged reason matches the one recorded for the request.
     */
    private String getRequestReason() {
        if (getAdVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            return PromoAdManager.getInstance().getRequestReason();
        }
        return lastLoadReason;
    }

    /**
     * A changed creative replaces promoCreative but does not mark the ad loaded; a null creative
     * also clears isLoaded. Only onAdReady counts as a finished load, through handleAdLoaded,
     * which also lowers pendingLoads.
     */
    private void initPromoCallback() {
        if (promoCallback == null) {
            promoCallback = new PromoAdListener() {
                @Override
                public void onAvailableAdChanged(PromoAdCreative promoAdCreative) {
                    if (promoAdCreative != null) {
                        TLog.i(logTag, "可用的 PromoAd 已变更 ==>\n" + promoAdCreative.toString());
                    } else {
                        TLog.i(logTag, "可用的 PromoAd 已变更 ==> null");
                        isLoaded = false;
                    }
                    promoCreative = promoAdCreative;
                }

                @Override
                public void onAdReady(PromoAdCreative promoAdCreative) {
                    promoCreative = promoAdCreative;
                    handleAdLoaded();
                }
            };
        }
    }

    /**
     * Does nothing when no adapter class name exists or a plugin is already set. The plugin comes
     * from the class's no-argument constructor, and a reflection failure is only printed, leaving
     * adPlugin null so plugin vendors never load or show. The config reads
     * getAdVendor().getVendorName(), so the vendor must be set before build.
     */
    public void initAdapter() {
        String adapterClass = getAdapterClassName();
        if (TextUtils.isEmpty(adapterClass)) {
            return;
        }

        TLog.i(logTag, "adapterClassName : " + adapterClass);
        if (adPlugin != null) {
            return;
        }

        try {
            adPlugin = (MkAdBasePlugin) Class.forName(adapterClass).newInstance();
            AdUnitConfig adUnitConfig = new AdUnitConfig.Builder()
                    .setAdUnit(getAdUnitId())
                    .setAdVendorName(getAdVendor().getVendorName())
                    .setIsFullScreenAd(true)
                    .setAdSlot(getAdSlot())
                    .setIsRewardAd(isRewardedAd())
                    .setSupportAmazonAps(AdsManager.getInstance().isSupportAmazonAps())
                    .setAppId(AdsManager.getInstance().parseAppIDFromConfig(getAppId()))
                    .build();

            // Maps every plugin event onto the same handlers the SDK paths use, so listeners and
            // counters behave alike for all vendors.
            adPlugin.setup(adUnitConfig, new MkAdPluginListener() {
                @Override
                public void onAdPluginBeforeToLoad() {
                    // The plugin path counts its load here rather than in showPluginAd, so the
                    // increment happens whenever the plugin begins a load, matched by the loaded
                    // or failed callback.
                    isLoaded = false;
                    ++pendingLoads;
                }

                @Override
                public void onAdPluginLoaded() {
                    handleAdLoaded();
                }

                @Override
                public void onAdPluginFailedToLoad(String reason) {
                    onAdFailed(reason);
                }

                @Override
                public void onAdPluginOpened() {
                    handleAdOpened();
                }

                @Override
                public void onAdPluginClosed(AdCloseType adCloseType) {
                    handleAdClosed(adCloseType);
                }

                @Override
                public void onAdPluginClicked() {
                    reportClick();
                }
            });
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    private boolean isRewardedAd() {
        return getAdType() == AdType.AdTypeRewardedAds;
    }

    /**
     * Both message codes lower pendingLoads before calling requestAd, so one counted load does not
     * make the gate drop the request. Code 70001 waits while the controller is disabled by
     * rescheduling itself through scheduleTimer.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case 60100: {
                            --pendingLoads;
                            requestAd("MSG_RELOAD_INTERSTITIAL");
                            break;
                        }
                        case 70001: {
                            if (isEnabled()) {
                                --pendingLoads;
                                requestAd("MSG_CHECK_TO_RESUME");
                            } else {
                                scheduleTimer(handlerDelayMs, 70001);
                            }
                            break;
                        }
                    }
                }
            };
        }
    }

    /**
     * Removes all queued messages and the handler itself; recover and resume create a new one
     * before requesting.
     */
    public void releaseHandler() {
        removeHandler();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAdVendor(AdVendor adVendor) {
        this.adVendor = adVendor;
    }

    /**
     * The list's size becomes the index passed to AdsManager.cacheToQueue when a load fails.
     */
    public void setTasks(List<InterstitialAdController> tasks) {
        this.tasks = tasks;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public String getAppId() {
        return appId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public int getPriority() {
        return priority;
    }

    public AdVendor getAdVendor() {
        return adVendor;
    }

    /**
     * Takes effect on the next request: shouldSkipRequest drops requests until resume or a close
     * handler sets the flag again.
     */
    public void disable() {
        enabled = false;
    }

    /**
     * Recreates the handler if releaseHandler or destroy dropped it, then requests with reason
     * "recovery"; the normal gate still applies.
     */
    public void recover() {
        initHandler();
        requestAd("recovery");
    }

    public boolean isAdDisabled() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * For promo and plugin vendors the flag is refreshed from PromoAdManager or the plugin on each
     * call. For the other vendors it reflects only handleAdLoaded and the places that clear it. A
     * null vendor throws at the switch.
     */
    public synchronized boolean isLoaded() {
        switch (getAdVendor()) {
            case DFP_CUSTOM_PROMO: {
                if (getAdVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                    // A creative already held is not replaced here; only its readiness is re-read,
                    // and a new one is fetched from PromoAdManager only when none is held.
                    if (promoCreative == null) {
                        promoCreative = PromoAdManager.getInstance().getAvailableCreative(getAdUnitId());
                    }

                    // With no creative available, isLoaded keeps whatever value it had before.
                    if (promoCreative != null) {
                        isLoaded = promoCreative.isReady();
                    }
                }
                break;
            }
            case UNITY:
            case IRON_SOURCE: {
                // Without a plugin the stored flag is returned unchanged.
                if (adPlugin != null) {
                    isLoaded = adPlugin.isAdLoaded();
                }
                break;
            }
            default: {
                break;
            }
        }

        return isLoaded;
    }

    public synchronized boolean isAdShowing() {
        return isShowing;
    }

    /**
     * Always re-enables. Example: the first call sees resumeCount 0 and only counts; the second
     * sees 1, recreates the handler if needed and requests with reason "resume".
     */
    public synchronized void resume() {
        enabled = true;
        long t = System.currentTimeMillis();
        if (resumeCount > 0) {
            initHandler();
            requestAd("resume");
        }

        long dt = System.currentTimeMillis() - t;
        TLog.d(logTag, "resume time = " + dt);
        ++resumeCount;
    }

    /**
     * A true result means a show was started or posted to the UI thread, not that the ad appeared;
     * for SDK ads the outcome arrives later through the callbacks or the show timeout. A null
     * vendor throws at the switch.
     */
    public synchronized boolean showAd() {
        boolean shown = false;
        switch (getAdVendor()) {
            case ADMOB:
                shown = showAdmobAd();
                break;
            case DFP:
                shown = showDfpAd();
                break;
            case ADMOB_NATIVE:
                shown = showAdmobNativeAd();
                break;
            case DFP_VIDEO_NATIVE:
                shown = showCustomVideoAd();
                break;
            case DFP_IMAGE_NATIVE:
                shown = showCustomImageAd();
                break;
            case DFP_CUSTOM_PROMO:
                shown = showPromoAd();
                break;
            default:
                shown = showPluginInterstitial();
                break;
        }
        return shown;
    }

    /**
     * Returns false when no plugin was created, such as when the app id has no adapter class.
     */
    private boolean showPluginInterstitial() {
        if (adPlugin != null) {
            return adPlugin.showInterstitialOrRewardAd();
        }
        return false;
    }

    /**
     * Cancels timers and the show timeout, and hides the overlay, before the context is nulled,
     * because cancelPendingTasks posts the hide only while the context exists. The handler is
     * removed next so no queued message can start a request. Nulling the listeners and context at
     * the end makes later requestAd calls return false. The vendor switch throws if no vendor was
     * set.
     */
    public void destroy() {
        cancelTimer();
        cancelPendingTasks();
        removeHandler();

        switch (getAdVendor()) {
            case DFP:
                adManagerInterstitial = null;
                break;
            case ADMOB:
                interstitialAd = null;
                break;
        }

        // Promo state for this unit is released for every vendor, not only DFP_CUSTOM_PROMO.
        PromoAdManager.release(getAdUnitId());

        if (adPlugin != null) {
            adPlugin.onDestroy();
        }

        stateListener = null;
        adsListener = null;
        fullScreenCallback = null;
        context = null;
    }

    /**
     * Removes every queued message and runnable before dropping the reference; a TimerTask that
     * fires later finds the handler null and sends nothing.
     */
    private void removeHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    @Override
    public void onAppEvent(String name, String info) {
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            AppUtils.openAppStore(context, info);
            AdsAnalytics.logEvent("ads_clicked", getAdUnitId());
        }
    }

    private void resetLoadedTime() {
        loadedTime = -1;
    }

    private void markLoadedTime() {
        // Integer division keeps whole seconds; 12345 ms is stored as 12.
        loadedTime = System.currentTimeMillis() / 1000;
    }

    /**
     * The index is the size of the list given to setTasks; with three controllers in it, the
     * failed controller is passed to cacheToQueue with index 3.
     */
    private void requeueAd() {
        int index = tasks.size();
        AdsManager.getInstance().cacheToQueue(index, this);
    }

    /**
     * Each successful load of any vendor ends here: the flag and timestamp are set, the app
     * listener is told, the delayed-message timer is cancelled, and the load's pendingLoads
     * increment is matched so the next request can pass the gate. stateListener is not notified of
     * loads.
     */
    private void handleAdLoaded() {
        TLog.i(logTag, "Ad_" + (getPriority() + 1) + " Loaded. ==> Case: [loaded reason:  " + getRequestReason() + "]" + ", priority = " + (getPriority() + 1) + ", Ad Unit id = " + getAdUnitId());

        isLoaded = true;
        markLoadedTime();

        if (adsListener != null) {
            adsListener.onAdsLoaded(getAdType());
        }

        AdsAnalytics.logEvent("ads_loaded", getAdUnitId());

        cancelTimer();
        --pendingLoads;

    }

    /**
     * Every failure reaches adsListener as NETWORK_NO_FILL whatever the reason, while
     * stateListener gets the raw reason text. The decrement matches the load's increment, and the
     * controller is then handed back to AdsManager's queue.
     */
    private void onAdFailed(String reason) {
        resetLoadedTime();
        TLog.i(logTag, "Ad_" + (getPriority() + 1) + " Failed, ==> Case: [failed, request reason: " + getRequestReason() + "]" + ", Ad Unit id = " + getAdUnitId() + "\nerror = " + reason + ", priority = " + (getPriority() + 1));
        if (adsListener != null) {
            adsListener.onAdsFailed(getAdType(), AdsErrorCode.NETWORK_NO_FILL);
        }

        if (stateListener != null) {
            stateListener.onAdFailed(this, reason);
        }

        --pendingLoads;
        requeueAd();
    }

    /**
     * Called from the SDK impression, the plugin, and the cross-promo impression and open events.
     * Besides setting isShowing and notifying listeners, it calls cancelPendingTasks, which stops
     * the show timeout and hides the loading overlay.
     */
    private void handleAdOpened() {
        TLog.i(logTag, "Ad_" + (getPriority() + 1) + " Opened. priority = " + (getPriority() + 1) + ", Ad Unit id= " + getAdUnitId());
        isShowing = true;

        if (stateListener != null) {
            stateListener.onAdOpened(this);
        }

        if (adsListener != null && adsListener instanceof ExtendedAdsListener) {
            ((ExtendedAdsListener) adsListener).onAdsExpandedWithInfo(getAdType(), this);
        }

        // Promo showings do not log "ads_showed" here.
        if (getAdVendor() != AdVendor.DFP_CUSTOM_PROMO) {
            Bundle bundle = new Bundle();
            bundle.putString("is_new_creative", "1");
            AdsAnalytics.logEvent("ads_showed", getAdUnitId(), bundle);
        }

        cancelPendingTasks();
    }

    /**
     * Resets the flags and timestamp before the listeners run, so a listener that requests again
     * from onAdClosed is not stopped by isShowing or a stale isLoaded. For rewarded ads, SKIPPED
     * gives onRewardResult(false, true) and any other type gives (true, false). The log line
     * always prints bLoaded = false because the flag was just cleared.
     */
    private void handleAdClosed(AdCloseType closeType) {
        if (!isEnabled()) {
            enabled = true;
        }
        isLoaded = false;
        resetLoadedTime();
        isShowing = false;
        TLog.i(logTag, "Ad_" + (getPriority() + 1) + " closed. priority = " + (getPriority() + 1) + ", Ad Unit id = " + getAdUnitId() + "," + "bLoaded = " + isLoaded);

        if (isRewardedAd()) {
            boolean skipped = (closeType == AdCloseType.SKIPPED);
            onRewardResult(!skipped, skipped);
        }

        // Listeners are notified 300 ms later on the main thread, after the show timeout and
        // overlay are cleared just below.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onAdClosed(InterstitialAdController.this);
                }

                if (adsListener != null) {
                    adsListener.onAdsCollapsed(getAdType());
                }
            }
        }, 300);
        cancelPendingTasks();
    }

    /**
     * The future is cancelled with false, so a timeout task that is already running is not
     * interrupted and finishes its work. The overlay is hidden on the UI thread only while a
     * context is set.
     */
    private void cancelPendingTasks() {
        Timer toTimerToClear = timeoutTimer;
        if (toTimerToClear != null) {
            toTimerToClear.purge();
            toTimerToClear.cancel();
            timeoutTimer = null;
        }

        if (showTimeoutFuture != null) {
            showTimeoutFuture.cancel(false);
            showTimeoutFuture = null;
        }

        if (context != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingOverlayManager.getInstance().hide();
                }
            });
        }
    }

    /**
     * Only an ExtendedAdsListener hears the result, as an amount of 1 for rewarded or 0 otherwise,
     * together with the skipped flag.
     */
    private void onRewardResult(boolean rewardOK, boolean skipped) {
        if (skipped) {
            TLog.i(logTag, "用户跳过了Reward Ad:" + getAdUnitId());
        }

        if (adsListener != null && adsListener instanceof ExtendedAdsListener) {
            ((ExtendedAdsListener) adsListener).onRewarded(getAdUnitId(), rewardOK ? 1 : 0, skipped);
            TLog.i(logTag, "用户获奖状态：skipped == " + skipped);
        }
    }

    /**
     * purge and cancel drop any pending task; nulling the field lets the next scheduleTimer create
     * a new Timer.
     */
    public void cancelTimer() {
        if (scheduledTimer != null) {
            scheduledTimer.purge();
            scheduledTimer.cancel();
            scheduledTimer = null;
        }
    }

    @Deprecated
    protected synchronized void scheduleTimer(int delayInMillis, final int msg) {
        cancelTimer();
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(logTag, "Ad_" + (getPriority() + 1) + " timer was interrupted,(id = " + getAdUnitId() + ")");
            return;
        }

        scheduledTimer = new Timer();
        scheduledTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(msg);
                }
            }
        }, delayInMillis);
    }

    /**
     * Runs on the shared scheduled pool after showTimeoutMs unless an open or close cancels it
     * first. It clears isLoaded before calling requestAd so the gate does not drop the retry as
     * already loaded, then logs and reports onAdShowFailed. The loading overlay is shown on the
     * top activity in the meantime.
     */
    private void startShowTimeout() {
        showTimeoutFuture = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                isLoaded = false;
                requestAd("show time out");
                TLog.d(logTag, getAdVendor().getVendorName() + " Ad_" + (getPriority() + 1) + " showing-time-out error occured,ad unit id = " + getAdUnitId());
                AdsAnalytics.logEvent("ads_show_failed", getAdUnitId());
                if (stateListener != null) {
                    stateListener.onAdShowFailed(InterstitialAdController.this);
                }
            }
        }, showTimeoutMs, TimeUnit.MILLISECONDS);

        if (context != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = CustomActivityManager.getInstance().getTopActivity();
                    if (activity != null) {
                        LoadingOverlayManager.getInstance().show(activity, -1000, 153);
                    }
                }
            });
        }
    }

    /**
     * Shared click path for the plugin, native ads and cross-promo ads; DFP app-event clicks go
     * through onAppEvent instead.
     */
    private void reportClick() {
        TLog.i(logTag, "Ad_" + (getPriority() + 1) + " Clicked. priority = " + (getPriority() + 1) + ", Ad Unit id = " + getAdUnitId());

        if (adsListener != null) {
            adsListener.onAdsClicked(getAdType());
        }

        AdsAnalytics.logEvent("ads_clicked", getAdUnitId());
    }

    /**
     * Returns true when the request should be dropped: paused, already loaded, a load in flight,
     * showing, or ads interrupted.
     */
    private boolean shouldSkipRequest() {
        if (!isEnabled()) {
            TLog.d(logTag, "Ad_" + (getPriority() + 1) + ": new request is Canceled, Reason: [is paused]. Ad id = " + getAdUnitId());
            return true;
        }

        // This calls isLoaded(), so for promo and plugin vendors the gate sees a value freshly
        // read from PromoAdManager or the plugin.
        if (isLoaded()) {
            TLog.d(logTag, "Ad_" + (getPriority() + 1) + ": new request is Canceled, Reason: [is loaded]. Ad id = " + getAdUnitId());
            return true;
        }

        if (pendingLoads > 0) {
            TLog.d(logTag, "Ad_" + (getPriority() + 1) + ": new request is Canceled, Reason: [is loading/re-loading]. Ad id = " + getAdUnitId());
            return true;
        }

        if (isAdShowing()) {
            TLog.d(logTag, "Ad_" + (getPriority() + 1) + ": new request is Canceled, Reason: [is showing]. Ad id = " + getAdUnitId());
            return true;
        }

        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(logTag, "Ad_" + (getPriority() + 1) + ": new request is Canceled, Reason: [is interrupted]. Ad id = " + getAdUnitId());
            return true;
        }

        return false;
    }

    /**
     * Entry point for every load. A dropped request returns false, and so does one with no
     * context, which issues nothing. The vendor load runs later on the UI thread, so its
     * pendingLoads increment happens after this method returns.
     */
    public boolean requestAd(String reason) {
        if (context == null) {
            return false;
        }

        if (shouldSkipRequest()) {
            return false;
        }

        // The reason is stored before the log line so getRequestReason reports this request.
        setLastLoadReason(reason);
        TLog.d(logTag, "Requesting Ad_" + (getPriority() + 1) + ". ==> Case: [request reason: " + getRequestReason() + "]" + ". Ad Unit id =" + getAdUnitId());
        Bundle bundle = new Bundle();
        bundle.putCharSequence("AdID", getAdUnitId());
        AdsAnalytics.logEvent("ads_request", bundle);

        // The vendor work runs on the UI thread; the DFP_CUSTOM_PROMO branch hops again to the
        // thread pool inside preloadPromoAd.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (getAdVendor()) {
                    case ADMOB: {
                        loadAdmobAd();
                        break;
                    }
                    case DFP: {
                        loadDfpAd();
                        break;
                    }
                    case ADMOB_NATIVE: {
                        loadAdmobNativeAd();
                        break;
                    }
                    case DFP_VIDEO_NATIVE: {
                        loadCustomVideoAd();
                        break;
                    }
                    case DFP_IMAGE_NATIVE: {
                        loadCustomImageAd();
                        break;
                    }
                    case DFP_CUSTOM_PROMO: {
                        preloadPromoAd();
                        break;
                    }
                    // Vendors without their own branch, such as UNITY and IRON_SOURCE, are loaded
                    // through the plugin.
                    default: {
                        showPluginAd();
                        break;
                    }
                }
            }
        });

        return true;
    }

    /**
     * Asks the plugin to request its full-screen ad; the result comes back through the listener
     * set in initAdapter, whose before-load callback counts the load.
     */
    private void showPluginAd() {
        if (adPlugin != null) {
            adPlugin.requestFullScreenAd();
        }
    }

    /**
     * Network extras from BaseApplication are added per adapter class, skipping null entries.
     * Without a main activity it returns before counting, so no callback is owed. On success the
     * shared full-screen callback is attached before handleAdLoaded, so the show events reach this
     * controller.
     */
    private void loadRewardedAd() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (Map.Entry entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null) {
                requestBuilder.addNetworkExtrasBundle((Class) entry.getKey(), (Bundle) entry.getValue());
            }
        }

        AdRequest adRequest = requestBuilder.build();

        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }

        ++pendingLoads;
        RewardedAd.load(activity, getAdUnitId(), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                InterstitialAdController.this.rewardedAd = rewardedAd;
                InterstitialAdController.this.rewardedAd.setFullScreenContentCallback(getFullScreenCallback());
                handleAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                onAdFailed(loadAdError.toString());
                rewardedAd = null;
            }
        });
    }

    /**
     * Runs on the thread pool: PromoAdManager parses the JSON for this unit, then checkAvailableAd
     * looks for a ready creative. Results come back only through promoCallback, where onAdReady
     * completes the load.
     */
    private void requestPromoJson(String json) {
        initPromoCallback();

        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            public void run() {
                PromoAdManager.getInstance().handlePromoJson(getAdUnitId(), getAdUnitId(), json, promoCallback);

                PromoAdManager.getInstance().checkAvailableAd(getAdUnitId());
            }
        });
    }

    /**
     * Text asset of the custom-format ad that holds the promo JSON.
     */
    private static final String PROMO_ADS_LABEL = "target_txt";

    /**
     * PromoAdManager is a singleton and this call carries no unit id, so one promo reason is
     * shared by all promo controllers, and the last write wins.
     */
    private void setLastLoadReason(String reason) {
        if (getAdVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            PromoAdManager.getInstance().setRequestReason(reason);
        } else {
            lastLoadReason = reason;
        }
    }

    /**
     * Image interstitial files are stored as MD5(url) plus the URL's own extension, the name
     * isFileCached checks. For example, ".../card.PNG" becomes "<md5>.PNG". A missing or empty
     * image URL fails the load.
     */
    private void loadCustomImageAd() {
        // A missing ad slot returns before pendingLoads is raised, so no load is counted and no
        // callback follows.
        AdLoader.Builder builder = new AdLoader.Builder(context, getAdUnitId());
        String adSlot = getAdSlot();
        if (adSlot == null) {
            return;
        }

        // The previous custom-format ad is destroyed before a new load so only one is held.
        if (customFormatAd != null) {
            customFormatAd.destroy();
            customFormatAd = null;
        }

        builder.forCustomFormatAd(adSlot, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                    @Override
                    public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                        // The event is registered under this unit id so the image activity,
                        // started with UNIT_ID, and hasCustomAd can find the ad.
                        customFormatAd = ad;
                        VideoNativeAdEvent e = new VideoNativeAdEvent(getAdUnitId(), InterstitialAdController.this, customFormatAd);
                        VideoNativeAdManager.getInstance().add(e);
                        String cacheDir = context.getFilesDir().getAbsolutePath();
                        // Label 2 reads the "image_url" text asset.
                        String url = getCustomFileUrl(2, customFormatAd);
                        if (!TextUtils.isEmpty(url)) {
                            String type = getFileExt(url);

                            String fileName = MD5Util.encodeByMD5(url) + type;
                            String path = cacheDir + File.separator + fileName;
                            final File file = new File(path);
                            // A cached file that is not a valid bitmap is deleted so the download
                            // below fetches it again.
                            if (file.exists() && !Utils.isValidBitmap(path)) {
                                Log.e(logTag, "Image Ads File is empty, deleted");
                                file.delete();
                            }

                            final String name = url.substring(url.lastIndexOf("/") + 1);

                            if (!file.exists()) {
                                TLog.d(logTag, "Image Ads File is downloading,url:" + url);
                                final long start = System.currentTimeMillis();
                                // The file is saved in app storage under the same MD5-based name
                                // isFileCached builds, so a later show can find it. The completion
                                // handler checks the bitmap again before counting the load.
                                PRDownloader.download(url, cacheDir, fileName).build().start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        if (!Utils.isValidBitmap(path)) {
                                            onAdFailed("File I/O Exception >>download_failed");
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ads_id", getAdUnitId());
                                        bundle.putString("name", name);
                                        bundle.putString("download_time", (System.currentTimeMillis() - start) / 1000f + "");
                                        AdsAnalytics.logEvent("interstitial_download_success", bundle);
                                        handleAdLoaded();

                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        onAdFailed(error.getServerErrorMessage());
                                    }
                                });

                                // The start event is logged right after the download is started;
                                // success is logged from the completion callback.
                                Bundle bundle = new Bundle();
                                bundle.putString("ads_id", getAdUnitId());
                                bundle.putString("name", name);
                                AdsAnalytics.logEvent("interstitial_download_start", bundle);
                            } else {
                                setLastLoadReason("Cached Resource");
                                handleAdLoaded();
                            }
                        } else {
                            onAdFailed("Image url is empty");
                        }
                    }
                },
                new NativeCustomFormatAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomFormatAd ad, String assetName) {
                    }
                });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                onAdFailed("" + loadAdError.toString());
            }
        }).build();
        // Counted just before loadAd, after every early return, so each counted load ends in
        // exactly one loaded or failed call.
        ++pendingLoads;
        AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
        AdManagerAdRequest request = adRequestBuilder.build();
        adLoader.loadAd(request);

    }

    /**
     * Needs the top activity, a loaded flag and a cached file for the registered event. isLoaded
     * is cleared on the UI thread just before the activity starts, so a second showAd on the same
     * creative returns false.
     */
    private boolean showCustomImageAd() {

        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null || !isLoaded()) {
            return false;
        }

        if (!hasCustomAd()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoaded = false;
                Intent intent = new Intent(activity, DfpCustomCrossImageInterstitialActivity.class);
                intent.putExtra("UNIT_ID", getAdUnitId());
                activity.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * Text asset names that getCustomFileUrl and hasCustomAd read from custom-format ads.
     */
    private static final String VIDEO_URL = "video_url";
    private static final String IMAGE_URL = "image_url";

    private void loadCustomVideoAd() {
        AdLoader.Builder builder = new AdLoader.Builder(context, getAdUnitId());
        String adSlot = getAdSlot();
        if (adSlot == null) {
            return;
        }

        if (customFormatAd != null) {
            customFormatAd.destroy();
            customFormatAd = null;
        }

        builder.forCustomFormatAd(adSlot, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                    @Override
                    public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                        customFormatAd = ad;
                        VideoNativeAdEvent videoNativeAdEvent = new VideoNativeAdEvent(getAdUnitId(), InterstitialAdController.this, customFormatAd);
                        TLog.e(logTag, videoNativeAdEvent.toString());
                        VideoNativeAdManager.getInstance().add(videoNativeAdEvent);
                        // Label 3 reads "video_url" and label 4 reads "image_url".
                        String videoUrl = getCustomFileUrl(3, customFormatAd);
                        String imageUrl = getCustomFileUrl(4, customFormatAd);

                        // When both URLs are present, the image (label 4) downloads before the
                        // video (label 3), and the ad counts as loaded if either succeeds. With
                        // one URL, only that file decides; with none, the load fails.
                        if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(imageUrl)) {
                            downloadCustomFile(4, customFormatAd, new DownloadCallback() {
                                        @Override
                                        public void onResult(final boolean imageOK) {
                                            // The video download starts only after the image
                                            // result arrives, so the two files download one after
                                            // the other, never in parallel.
                                            downloadCustomFile(3, customFormatAd, new DownloadCallback() {
                                                @Override
                                                public void onResult(final boolean videoOK) {
                                                    if (videoOK || imageOK) {
                                                        handleAdLoaded();
                                                    } else {
                                                        onAdFailed("Download Failed");
                                                    }
                                                }
                                            });
                                        }
                                    }
                            );
                        } else if (!TextUtils.isEmpty(videoUrl)) {
                            downloadCustomFile(3, customFormatAd, new DownloadCallback() {
                                @Override
                                public void onResult(boolean videoOK) {
                                    if (videoOK) {
                                        handleAdLoaded();
                                    } else {
                                        onAdFailed("Download Failed");
                                    }
                                }
                            });
                        } else if (!TextUtils.isEmpty(imageUrl)) {
                            downloadCustomFile(4, customFormatAd, new DownloadCallback() {
                                @Override
                                public void onResult(boolean imageOK) {
                                    if (imageOK) {
                                        handleAdLoaded();
                                    } else {
                                        onAdFailed("Download Failed");
                                    }
                                }
                            });
                        } else {
                            onAdFailed("No video or image url");
                        }
                    }
                },
                new NativeCustomFormatAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomFormatAd ad, String assetName) {

                    }
                });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                onAdFailed("" + loadAdError.toString());
            }
        }).build();
        // The count rises only after the slot check, matched by one of the load outcomes in the
        // listener above or the AdListener failure.
        ++pendingLoads;
        AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
        AdManagerAdRequest request = adRequestBuilder.build();
        adLoader.loadAd(request);

    }

    /**
     * Same checks as the image show; the file check passes if either the video or the image file
     * is cached.
     */
    private boolean showCustomVideoAd() {

        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null || !isLoaded()) {
            return false;
        }

        if (!hasCustomAd()) {
            return false;
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoaded = false;
                Intent intent = new Intent(activity, DfpCustomCrossVideoInterstitialActivity.class);
                intent.putExtra("UNIT_ID", getAdUnitId());
                activity.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * Only one controller at a time loads a given promo ad unit; a second one attaches its
     * listener to the running PromoAdTask and returns. startLoading marks the unit busy here, and
     * finishLoading clears it on load, on failure and when no ad slot is set.
     */
    private void preloadPromoAd() {
        if (PromoAdManager.getInstance().isLoading(getAdUnitId())) {
            TLog.w(logTag, "Custom Promo Preload is canceled, because the same ad unit is already doing jobs by other object.");
            initPromoCallback();
            PromoAdTask t = PromoAdManager.getInstance().getTask(getAdUnitId());
            if (t != null) {
                t.addListener(promoCallback);
            }
            return;
        }
        // Destroyed before the load starts, as in the other custom-format loaders.
        if (customFormatAd != null) {
            customFormatAd.destroy();
            customFormatAd = null;
        }
        PromoAdManager.getInstance().startLoading(getAdUnitId());
        // The loader is built and started on the thread pool, not on the UI thread where requestAd
        // posted this call.
        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                AdLoader.Builder builder = new AdLoader.Builder(context, getAdUnitId());
                final String adSlot = getAdSlot();
                // With no slot the unit is released for other controllers and nothing is counted.
                if (adSlot == null) {
                    PromoAdManager.getInstance().finishLoading(getAdUnitId());
                    return;
                }

                builder.forCustomFormatAd(adSlot, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                            @Override
                            public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                                // Released as soon as the ad arrives, before the JSON is handled,
                                // so another controller may start loading the same unit while the
                                // creatives are still being prepared.
                                PromoAdManager.getInstance().finishLoading(getAdUnitId());
                                customFormatAd = ad;
                                String promoJson = null;

                                try {
                                    // The "target_txt" text of the custom format ad is passed on
                                    // as the promo JSON. A missing or empty text fails the load
                                    // here.
                                    promoJson = customFormatAd.getText(PROMO_ADS_LABEL).toString();
                                } catch (Exception e) {
                                    TLog.e(logTag, e.getMessage());
                                }

                                if (TextUtils.isEmpty(promoJson)) {
                                    onAdFailed("Promo ads json is empty");
                                    return;
                                }

                                TLog.i(logTag, "Promo ads json: " + promoJson);
                                // The load completes later, when promoCallback.onAdReady calls
                                // handleAdLoaded.
                                requestPromoJson(promoJson);
                            }
                        },
                        new NativeCustomFormatAd.OnCustomClickListener() {
                            @Override
                            public void onCustomClick(NativeCustomFormatAd ad, String assetName) {

                            }
                        });

                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Failure is reported first, then the unit is released for other
                        // controllers.
                        onAdFailed("" + loadAdError);
                        PromoAdManager.getInstance().finishLoading(getAdUnitId());
                    }
                }).build();
                ++pendingLoads;
                AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
                AdManagerAdRequest request = adRequestBuilder.build();
                adLoader.loadAd(request);
            }
        });
    }

    /**
     * Needs the top activity and a ready creative. The creative is marked shown and reported to
     * PromoAdManager before the activity is posted. The event is registered, and the activity
     * started, under the creative's own unit id, with this controller's unit id kept as the
     * source. isLoaded is not cleared; isLoaded() re-reads readiness from the creative.
     */
    private boolean showPromoAd() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return false;
        }

        if (promoCreative == null || !promoCreative.isReady()) {
            return false;
        }

        promoCreative.markShown();
        PromoAdManager.getInstance().onCreativeShown(getAdUnitId(), promoCreative);

        TLog.i(logTag, "handlePromoAdCreativeJson,DfpCustomPromo OBJ:" + promoCreative.toString());

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoNativeAdEvent videoNativeAdEvent = new VideoNativeAdEvent(promoCreative.getUnitId(), InterstitialAdController.this, promoCreative);
                videoNativeAdEvent.setSourceUnitId(getAdUnitId());
                TLog.e(logTag, videoNativeAdEvent.toString());
                VideoNativeAdManager.getInstance().add(videoNativeAdEvent);
                Intent intent = new Intent(activity, DfpCustomCrossVideoInterstitialActivity.class);
                intent.putExtra("UNIT_ID", promoCreative.getUnitId());
                activity.startActivity(intent);
            }
        });
        return true;
    }

    private String getFileName(String url) {
        String name = "";
        if (!TextUtils.isEmpty(url)) {
            name = url.substring(url.lastIndexOf("/") + 1);
        }
        TLog.d(logTag, "getCustomCrossAdFileName = " + name);

        return name;
    }

    /**
     * Everything from the last dot of the file name, dot included, or "" when there is no dot.
     * Example: "a.mp4" gives ".mp4", "card.PNG" keeps ".PNG", and "a.mp4?x=1" gives ".mp4?x=1".
     */
    private String getFileExt(String url) {
        String ext = "";
        String name = getFileName(url);
        if (!TextUtils.isEmpty(name)) {
            int dot = name.lastIndexOf(".");
            if (dot >= 0) {
                ext = name.substring(dot);
            }
        }
        TLog.d(logTag, "getCustomCrossAdFileExt = " + ext);

        return ext;
    }

    /**
     * Log prefixes only, each ending in a space; unknown types give "".
     */
    private String getCustomLabel(int labelType) {
        switch (labelType) {
            case 1:
                return "Banner custom image ";
            case 2:
                return "Interstitial custom image ";
            case 3:
                return "Video custom image ";
            case 4:
                return "Video Interstitial Card custom image ";
            default:
                return "";
        }
    }

    /**
     * Types 1, 2 and 4 read "image_url" and type 3 reads "video_url". Any other type returns ""
     * without reading the ad, and a missing text asset also gives "".
     */
    private String getCustomFileUrl(int labelType, NativeCustomFormatAd ad) {
        String url = "";
        String loadLabel = "";
        switch (labelType) {
            case 1:
            case 2:
                loadLabel = IMAGE_URL;
                break;
            case 3:
                loadLabel = VIDEO_URL;
                break;
            case 4:
                loadLabel = IMAGE_URL;
                break;
        }

        if (!TextUtils.isEmpty(loadLabel)) {
            CharSequence charSequence = ad.getText(loadLabel);
            if (charSequence != null) {
                url = charSequence.toString();
            }
        }

        TLog.d(logTag, "getCustomCrossAdFileUrl = " + url);
        return url;
    }

    /**
     * Builds the same MD5(url) plus extension name as the download code, so any URL maps to the
     * same file in both places. It checks only that the file exists, not its size or contents.
     */
    private boolean isFileCached(NativeCustomFormatAd ad, String label) {
        if (ad == null || ad.getText(label) == null) {
            return false;
        }

        String url = ad.getText(label).toString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String type = getFileExt(url);
        String cacheDir = context.getFilesDir().getAbsolutePath();
        String fileName = MD5Util.encodeByMD5(url) + type;
        String path = cacheDir + File.separator + fileName;
        File file = new File(path);
        return file.exists();
    }

    /**
     * A null ad fails the whole load without calling back; a null context or an empty URL returns
     * without any callback. Zero-length files are deleted and fetched again. After a download,
     * types 1, 2 and 4 must be valid bitmaps or the callback gets false; video files are not
     * checked. A cached file calls back true synchronously with reason "Cached Resource".
     */
    private void downloadCustomFile(final int labelType, NativeCustomFormatAd ad, final DownloadCallback callback) {
        if (ad == null) {
            onAdFailed("Unexcepted Exception >>download_failed");
            return;
        }

        if (context == null) {
            return;
        }

        String cacheDir = context.getFilesDir().getAbsolutePath();
        final String url = getCustomFileUrl(labelType, ad);

        if (!TextUtils.isEmpty(url)) {
            String type = getFileExt(url);
            final String fileName = MD5Util.encodeByMD5(url) + type;
            final String path = cacheDir + File.separator + fileName;
            File file = new File(path);
            if (file.exists() && file.length() == 0) {
                Log.e(logTag, getCustomLabel(labelType) + "is empty, deleted");
                file.delete();
            }

            final String name = getFileName(url);
            if (!file.exists()) {
                TLog.d(logTag, getCustomLabel(labelType) + " is downloading,url:" + url);
                final long start = System.currentTimeMillis();
                PRDownloader.download(url, cacheDir, fileName).build().start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        switch (labelType) {
                            case 1:
                            case 2: {
                                if (!Utils.isValidBitmap(path)) {
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("ads_id", getAdUnitId());
                                bundle.putString("name", name);
                                bundle.putString("download_time", (System.currentTimeMillis() - start) / 1000f + "");
                                AdsAnalytics.logEvent("interstitial_download_success", bundle);
                                break;
                            }
                            case 3: {
                                Bundle bundle = new Bundle();
                                bundle.putString("ads_id", getAdUnitId());
                                bundle.putString("video_name", name);
                                // Video time is whole seconds from the truncated end and start:
                                // start 1999 ms and end 3001 ms give 3 - 1 = 2, where the image
                                // branches give (3001 - 1999) / 1000f = 1.002.
                                bundle.putString("download_time", System.currentTimeMillis() / 1000 - start / 1000 + "");
                                AdsAnalytics.logEvent("new_video_download_success", bundle);
                                break;
                            }
                            case 4: {
                                if (!Utils.isValidBitmap(path)) {
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("ads_id", getAdUnitId());
                                bundle.putString("name", name);
                                bundle.putString("download_time", (System.currentTimeMillis() - start) / 1000f + "");
                                AdsAnalytics.logEvent("new_interstitial_download_success", bundle);
                                break;
                            }
                        }

                        TLog.d(logTag, getCustomLabel(labelType) + " is downloaded,url:" + url);

                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });

                switch (labelType) {
                    case 1:
                    case 2: {
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_id", getAdUnitId());
                        bundle.putString("name", name);
                        AdsAnalytics.logEvent("interstitial_download_start", bundle);
                        break;
                    }
                    case 3: {
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_id", getAdUnitId());
                        bundle.putString("video_name", name);
                        AdsAnalytics.logEvent("new_video_download_start", bundle);
                        break;
                    }
                    case 4: {
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_id", getAdUnitId());
                        bundle.putString("name", name);
                        AdsAnalytics.logEvent("new_interstitial_download_start", bundle);
                        break;
                    }
                }
            } else {
                setLastLoadReason("Cached Resource");
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        }
    }

    /**
     * Same flow as the ADMOB rewarded load, but with an AdManagerAdRequest and the result kept in
     * dfpRewardedAd.
     */
    private void loadDfpRewardedAd() {
        AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
        for (Map.Entry entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null) {
                requestBuilder.addNetworkExtrasBundle((Class) entry.getKey(), (Bundle) entry.getValue());
            }
        }

        AdManagerAdRequest adManagerAdRequest = requestBuilder.build();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }

        ++pendingLoads;
        RewardedAd.load(activity, getAdUnitId(), adManagerAdRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                dfpRewardedAd = rewardedAd;
                dfpRewardedAd.setFullScreenContentCallback(getFullScreenCallback());
                handleAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                onAdFailed(loadAdError.toString());
                dfpRewardedAd = null;
            }
        });
    }

    /**
     * Uses the main activity, not the top one, and needs both the ad object and the loaded flag.
     * On the UI thread the show timeout starts first, then canSkip is reset to true, so only a
     * reward earned during this showing marks it completed.
     */
    private boolean showDfpRewardedAd() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }

        if (dfpRewardedAd == null) {
            return false;
        }

        if (!isLoaded()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startShowTimeout();
                canSkip = true;
                dfpRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        canSkip = false;
                    }
                });
            }
        });
        return true;
    }

    /**
     * Checks run on the calling thread; the timeout starts on the UI thread just before show, so
     * the overlay covers the gap until the impression.
     */
    private boolean showAdmobInterstitialAd() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }

        if (interstitialAd == null) {
            return false;
        }

        if (!isLoaded()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startShowTimeout();
                interstitialAd.show(activity);
            }
        });
        return true;
    }

    /**
     * Same as the ADMOB interstitial show, using the ad-manager interstitial kept by the DFP load.
     */
    private boolean showDfpInterstitialAd() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }

        if (adManagerInterstitial == null) {
            return false;
        }

        if (!isLoaded()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startShowTimeout();
                adManagerInterstitial.show(activity);
            }
        });
        return true;
    }

    /**
     * Adds the custom targeting pair shown here to every request. On success this controller is
     * registered as the ad's AppEventListener, which routes clicks to onAppEvent, and the shared
     * full-screen callback is attached before handleAdLoaded.
     */
    private void loadDfpInterstitialAd() {
        if (context == null) {
            onAdFailed("context is null");
            return;
        }

        try {
            AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
            requestBuilder.addCustomTargeting("openInStore", "_yes");
            AdManagerAdRequest adRequest = requestBuilder.build();

            ++pendingLoads;
            AdManagerInterstitialAd.load(context, getAdUnitId(), adRequest, new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    InterstitialAdController.this.adManagerInterstitial = interstitialAd;
                    InterstitialAdController.this.adManagerInterstitial.setAppEventListener(InterstitialAdController.this);
                    InterstitialAdController.this.adManagerInterstitial.setFullScreenContentCallback(getFullScreenCallback());
                    handleAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    onAdFailed(loadAdError.toString());
                    adManagerInterstitial = null;
                }
            });
        } catch (Exception e) {
            // Any exception while building or issuing the request is reported as a failed load
            // with "Unknown error".
            onAdFailed("Unknown error");
        }
    }

    /**
     * DFP chooses between rewarded and interstitial loading by ad type alone.
     */
    private void loadDfpAd() {
        if (isRewardedAd()) {
            loadDfpRewardedAd();
        } else {
            loadDfpInterstitialAd();
        }
    }

    private boolean showDfpAd() {
        if (isRewardedAd()) {
            return showDfpRewardedAd();
        } else {
            return showDfpInterstitialAd();
        }
    }

    /**
     * The native ad is kept, replacing and destroying the previous one, and registered with
     * NativeAdManager under this unit id for AdmobNativeInterstitialActivity. The load is
     * completed by AdListener.onAdLoaded, and clicks go through reportClick. Videos start muted.
     */
    private void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                if (InterstitialAdController.this.nativeAd != null) {
                    InterstitialAdController.this.nativeAd.destroy();
                }

                InterstitialAdController.this.nativeAd = nativeAd;

                NativeAdEvent nativeAdEvent = new NativeAdEvent(getAdUnitId(), InterstitialAdController.this, nativeAd);
                NativeAdManager.getInstance().add(nativeAdEvent);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            public void onAdClicked() {
                super.onAdClicked();
                reportClick();
            }

            public void onAdClosed() {
                super.onAdClosed();
            }

            public void onAdFailedToLoad(LoadAdError adError) {
                onAdFailed("" + adError.toString());
            }

            public void onAdImpression() {
                super.onAdImpression();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                handleAdLoaded();
            }

            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build();

        // Counted before the request is built and issued, with no early return in between.
        ++pendingLoads;
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (Map.Entry entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null) {
                requestBuilder.addNetworkExtrasBundle((Class) entry.getKey(), (Bundle) entry.getValue());
            }
        }
        AdRequest request = requestBuilder.build();
        adLoader.loadAd(request);
    }

    /**
     * Without a main activity it returns before counting, so no callback is owed. The load uses
     * that activity, and the shared callback is attached before handleAdLoaded so dismissal
     * reaches handleAdClosed.
     */
    private void loadInterstitialAd() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (Map.Entry entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null) {
                requestBuilder.addNetworkExtrasBundle((Class) entry.getKey(), (Bundle) entry.getValue());
            }
        }

        AdRequest request = requestBuilder.build();

        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }

        ++pendingLoads;
        TLog.d(logTag, "Current thread:" + Thread.currentThread().getName());

        InterstitialAd.load(activity, getAdUnitId(), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(getFullScreenCallback());
                handleAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                onAdFailed(loadAdError.toString());
                interstitialAd = null;
            }
        });
    }

    private void loadAdmobAd() {
        if (isRewardedAd()) {
            loadRewardedAd();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Same flow as the DFP rewarded show, using rewardedAd.
     */
    private boolean showRewardedAd() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }

        if (rewardedAd == null) {
            return false;
        }

        if (!isLoaded()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startShowTimeout();
                canSkip = true;
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        canSkip = false;
                    }
                });
            }
        });
        return true;
    }

    private boolean showAdmobAd() {
        if (isRewardedAd()) {
            return showRewardedAd();
        } else {
            return showAdmobInterstitialAd();
        }
    }

    /**
     * Checks only the top activity and the loaded flag, not the native ad object; the flag is
     * cleared on the UI thread right before the activity starts with UNIT_ID.
     */
    private boolean showAdmobNativeAd() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return false;
        }

        if (!isLoaded()) {
            return false;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoaded = false;
                Intent intent = new Intent(activity, AdmobNativeInterstitialActivity.class);
                intent.putExtra("UNIT_ID", getAdUnitId());
                activity.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * The close always counts as completed, and the registered event keyed by the given type is
     * removed from NativeAdManager.
     */
    @Override
    public void onNativeAdClosed(String type) {
        handleAdClosed(AdCloseType.COMPLETED);
        NativeAdManager.getInstance().remove(type);
    }

    @Override
    public void onCrossAdsImpression(String labelText) {
        TLog.d(logTag, "Cross Promo callback: onCustomCrossAdsImpression," + labelText);
        handleAdOpened();
    }

    @Override
    public void onCrossAdsClicked(String labelText) {
        reportClick();
    }

    @Override
    public void onCrossAdsOpened(String labelText) {
        handleAdOpened();
    }

    /**
     * For the promo vendor with a creative, state is reset here rather than in handleAdClosed.
     * isLoaded is not cleared here, a rewarded promo always counts as earned, and the event stays
     * registered. All other cases go through handleAdClosed and drop the event keyed by labelText.
     */
    @Override
    public void onVideoAdClosed(String labelText) {
        if (getAdVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            if (promoCreative != null) {
                PromoAdManager.getInstance().checkAvailableAd(getAdUnitId());

                if (!isEnabled()) {
                    enabled = true;
                }

                isShowing = false;
                TLog.i(logTag, "Ad_" + (getPriority() + 1) + " closed . priority = " + (getPriority() + 1) + ", Ad Unit id = " + getAdUnitId());

                if (isRewardedAd()) {
                    boolean rewardOK = true;
                    onRewardResult(rewardOK, false);
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onAdClosed(InterstitialAdController.this);
                        }

                        if (adsListener != null) {
                            adsListener.onAdsCollapsed(getAdType());
                        }
                    }
                }, 300);
                cancelPendingTasks();
            } else {
                handleAdClosed(AdCloseType.COMPLETED);
                VideoNativeAdManager.getInstance().remove(labelText);
            }

        } else {
            handleAdClosed(AdCloseType.COMPLETED);
            VideoNativeAdManager.getInstance().remove(labelText);
        }
    }

    /**
     * Looks up the event registered under this controller's unit id; true when either its video or
     * image file is in app storage.
     */
    private boolean hasCustomAd() {
        VideoNativeAdEvent event = VideoNativeAdManager.getInstance().get(getAdUnitId());
        return event != null && (isFileCached(event.getCustomFormatAd(), "video_url") || isFileCached(event.getCustomFormatAd(), "image_url"));
    }

    /**
     * Called once by downloadCustomFile with the download or cache result; it is not called when
     * the context is null or the URL is empty.
     */
    private interface DownloadCallback {
        void onResult(boolean success);
    }

    /**
     * Set every field first and call build last, because it fixes the log tag from the ad type
     * and creates the plugin from the other fields.
     */
    public static class Builder {
        private InterstitialAdController controller;

        public Builder(Context context) {
            controller = new InterstitialAdController(context);
        }

        public InterstitialAdController.Builder setAppId(String appId) {
            controller.setAppId(appId);
            return this;
        }

        public InterstitialAdController.Builder setAdsListener(AdsListener listener) {
            controller.setAdsListener(listener);
            return this;
        }

        public InterstitialAdController.Builder setAdSlot(String adSlot) {
            controller.setAdSlot(adSlot);
            return this;
        }

        public InterstitialAdController.Builder setStateListener(InterstitialStateListener stateListener) {
            controller.setStateListener(stateListener);
            return this;
        }

        public InterstitialAdController.Builder setAdVendor(AdVendor vendor) {
            controller.setAdVendor(vendor);
            return this;
        }

        public InterstitialAdController.Builder setAdUnitId(String adUnitId) {
            controller.setAdUnitId(adUnitId);
            return this;
        }

        public InterstitialAdController.Builder setPriority(int priority) {
            controller.setPriority(priority);
            return this;
        }

        public InterstitialAdController.Builder setTasks(List<InterstitialAdController> interstitialAdControllers) {
            controller.setTasks(interstitialAdControllers);
            return this;
        }

        public InterstitialAdController.Builder setAdType(AdType adType) {
            controller.setAdType(adType);
            return this;
        }

        /**
         * The log tag is fixed from the ad type first, then the plugin is created from the app id,
         * unit, vendor, slot and type set so far, so setters called after build do not reach the
         * plugin config.
         */
        public InterstitialAdController build() {
            controller.logTag = InterstitialAdController.getLogTag(controller);
            controller.initAdapter();
            return controller;
        }

    }

    /**
     * Can be set after build; destroy clears it.
     */
    public void setStateListener(InterstitialStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * The reason records the queue position, e.g. index 2 gives "queue_2"; the request passes the
     * same gate as any other.
     */
    public boolean requestFromQueue(int index) {
        return requestAd("queue_" + index);
    }
}
