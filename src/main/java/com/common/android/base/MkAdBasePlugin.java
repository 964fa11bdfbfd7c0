/*
 * Base class for one ad unit of one ad SDK. setup stores the unit's config and an event listener.
 * The config getters return null or false until a config is set. The process* helpers forward ad
 * events to the listener and keep bAdLoaded current. SDK readiness is read from
 * MkAdSdkInitializer's shared status, keyed by getSDKName(). The listeners built by the two
 * process*RequestAfterSDKInitialized methods call loadBanner or loadInterstitialOrReward when
 * their onSDKInitSuccess fires.
 */
package com.common.android.base;

import android.view.View;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 各平台广告单元基类
 */

public abstract class MkAdBasePlugin {

    /**
     * Among the code here, only processAdPluginCallbackAdLoaded sets this flag, and only
     * processAdPluginCallbackBeforeAdLoad clears it.
     */
    protected boolean bAdLoaded = false;

    protected boolean bSkippedRewardedVideo = false;

    private AtomicBoolean mIsSdkInitialized = new AtomicBoolean(false);

    private MkAdPluginListener mkAdPluginListener;
    private AdUnitConfig adUnitConfig;

    public boolean isAdLoaded() {
        return bAdLoaded;
    }

    /**
     * Without a config the unit counts as a non-reward ad. The same applies to every getter below,
     * which returns null.
     */
    public boolean isRewardAd() {
        if (adUnitConfig != null) {
            return adUnitConfig.isRewardAd();
        }
        return false;
    }

    /**
     * 获取广告单元的适配器名称
     */
    public String getAdapterClassName() {
        if (adUnitConfig != null) {
            return adUnitConfig.getAdapterClassName();
        }
        return null;
    }

    public String getAppId() {
        if (adUnitConfig != null) {
            return adUnitConfig.getAppId();
        }
        return null;
    }

    /**
     * 返回广告ID
     */
    public String getAdUnitId() {
        if (adUnitConfig != null) {
            return adUnitConfig.getAdUnit();
        }
        return null;
    }

    public String getAdSlot() {
        if (adUnitConfig != null) {
            return adUnitConfig.getAdSlot();
        }
        return null;
    }

    /**
     * 返回SDK类别名称
     */
    public abstract String getSDKName();

    /**
     * The status is static and keyed by SDK name, so all plugins whose getSDKName() matches see
     * the same state. It is true only while that status is 2.
     */
    public boolean isSdkInitialized() {
        return MkAdSdkInitializer.isSdkInitialized(getSDKName());
    }

    public boolean isSdkInitializing() {
        return MkAdSdkInitializer.isSdkInitializing(getSDKName());
    }

    public void setSdkInitialized(boolean initialized) {
        this.mIsSdkInitialized.set(initialized);
    }

    public MkAdPluginListener getMkAdPluginListener() {
        return mkAdPluginListener;
    }

    public void setMkAdPluginListener(MkAdPluginListener mkAdPluginListener) {
        this.mkAdPluginListener = mkAdPluginListener;
    }

    public AdUnitConfig getAdUnitConfig() {
        return adUnitConfig;
    }

    public void setAdUnitConfig(AdUnitConfig adUnitConfig) {
        this.adUnitConfig = adUnitConfig;
    }

    /**
     * Both fields are replaced as given, with no null check; a null listener silences every
     * process* callback.
     */
    public void setup(AdUnitConfig unit, MkAdPluginListener listener) {
        this.adUnitConfig = unit;
        this.mkAdPluginListener = listener;
    }


    /**
     * The listener is notified before the flag is set, so isAdLoaded() called from inside
     * onAdPluginLoaded still returns false.
     */
    protected void processAdPluginCallbackAdLoaded() {
        if (getMkAdPluginListener() != null)
            getMkAdPluginListener().onAdPluginLoaded();
        bAdLoaded = true;
    }

    /**
     * The flag is left as it is. When a subclass called processAdPluginCallbackBeforeAdLoad first,
     * the flag stays false after a failed load.
     */
    protected void processAdPluginCallbackAdLoadedFailed(String error) {
        if (getMkAdPluginListener() != null)
            getMkAdPluginListener().onAdPluginFailedToLoad(error);
    }

    protected void processAdPluginCallbackAdOpened() {
        if (getMkAdPluginListener() != null)
            getMkAdPluginListener().onAdPluginOpened();
    }

    protected void processAdPluginCallbackAdClicked() {
        if (getMkAdPluginListener() != null)
            getMkAdPluginListener().onAdPluginClicked();
    }

    protected void processAdPluginCallbackAdClosed(AdCloseType adCloseType) {
        if (getMkAdPluginListener() != null)
            getMkAdPluginListener().onAdPluginClosed(adCloseType);
    }

    /**
     * The flag is cleared after the listener runs, so isAdLoaded() inside onAdPluginBeforeToLoad
     * still reports the previous load.
     */
    protected void processAdPluginCallbackBeforeAdLoad() {
        if (getMkAdPluginListener() != null)
            getMkAdPluginListener().onAdPluginBeforeToLoad();
        bAdLoaded = false;
    }

    /**
     * adType only chooses the log tag and the load path: "banner", in any case, calls loadBanner,
     * and anything else, such as "fullscreenAd", calls loadInterstitialOrReward. onSDKInitError is
     * empty, so a failed init starts no load.
     */
    private SDKInitializeListener createSDKInitializeListenerForAdRequest(final String adType) {
        return new SDKInitializeListener() {
            @Override
            public void onSDKInitializing() {

                TLog.w(adType, getSDKName() + " is Initializing ");
            }

            @Override
            public void onSDKInitSuccess() {
                boolean isBanner = "banner".equalsIgnoreCase(adType);
                // For full-screen units the message reflects isRewardAd(), taken from the current
                // config when init finishes.
                String logMsg = isBanner ? "try to load banner." : (isRewardAd() ? " try to load rewarded" : " try to load interstitial");
                TLog.d("", getSDKName() + " has been initialized: " + logMsg);
                if (isBanner) {
                    loadBanner();
                } else {
                    loadInterstitialOrReward();
                }
            }

            @Override
            public void onSDKInitError(String error) {

            }
        };
    }

    /**
     * Each call builds a new anonymous listener. Such listeners compare equal only to themselves,
     * so the initializer's duplicate check never merges two calls, and each call leads to its own
     * load.
     */
    protected SDKInitializeListener processFullScreenAdRequestAfterSDKInitialized() {
        return createSDKInitializeListenerForAdRequest("fullscreenAd");
    }

    protected SDKInitializeListener processBannerRequestAfterSDKInitialized() {
        return createSDKInitializeListenerForAdRequest("banner");
    }

    /**
     * 请求全屏广告.
     */
    public abstract void requestFullScreenAd();


    public abstract void requestBannerAd();

    /**
     * 加载插页或激励广告
     */
    protected abstract void loadInterstitialOrReward();

    /**
     * 加载Banner广告
     */
    protected abstract void loadBanner();

    /**
     * 展示插页/激励广告.
     *
     * @return true 成功展示出广告
     * false 无广告展示
     */
    public abstract boolean showInterstitialOrRewardAd();

    public abstract View getAdView();

    public abstract void onDestroy();

}
