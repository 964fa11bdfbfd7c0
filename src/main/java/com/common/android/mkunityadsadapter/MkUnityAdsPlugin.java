/*
 * Connects Unity Ads to the MkAdBasePlugin contract for banner and full-screen ads. Each request
 * first runs initSDK, which posts to the UI thread and hands the shared UnityAdSdkInitializer
 * singleton a listener built by the base class for that request. Banners use a single BannerView
 * kept in mBannerView, created on first load and then reused, exposed by getAdView and destroyed
 * in onDestroy. Full-screen ads are loaded with UnityAds.load and shown with UnityAds.show. The
 * inherited bAdLoaded flag gates showing: loads clear it before starting and set it on success,
 * and a show failure or completion clears it again. SDK events reach getMkAdPluginListener, and
 * full-screen events are filtered by placement id.
 */
package com.common.android.mkunityadsadapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.core.webview.WebView;

public class MkUnityAdsPlugin extends MkAdBasePlugin {

    private static final String TAG = "MkUnityAdsAdapter";

    private BannerView mBannerView;


    /**
     * Captures the top activity and application context before posting. If either is null when the
     * runnable runs, nothing happens and the listener is never called. Whether initialization has
     * already finished or is still running is decided inside UnityAdSdkInitializer.init, so
     * calling this on every request is expected.
     */
    private void initSDK(final SDKInitializeListener listener) {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        BaseApplication.runOnUiThread(() -> {
            if (context != null && activity != null) {
                String appId = getAppId();
                if (!TextUtils.isEmpty(appId)) {
                    // Tests the FLAG_DEBUGGABLE bit of the application's flags, so WebView content
                    // debugging is switched on only for debuggable builds on API 19 or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        // Enable Web Contents Debugging for debuggable builds
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                    UnityAdSdkInitializer.getInstance().init(context, appId, listener);
                } else {
                    throw new RuntimeException("UnityAds SDK need app id to initialize");
                }
            }
        });
    }


    @Override
    public View getAdView() {
        // Null until loadBanner has created the view on the UI thread.
        return mBannerView;
    }

    @Override
    public void onDestroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        // Only the singleton reference is dropped here. The static sdkInited flag keeps its value,
        // so a fresh initializer will not call UnityAds.initialize again while that flag is still
        // true.
        UnityAdSdkInitializer.destory();
    }

    @Override
    public void requestBannerAd() {
        // The listener passed in comes from the base class and receives the initializer's success,
        // initializing or failure callback for this banner request.
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null && activity != null) {
            BaseApplication.runOnUiThread(() -> {
                if (mBannerView == null) {
                    // Phones get the standard 320x50 size. On tablets, AppUtils supplies the size,
                    // with width in index 0 and height in index 1.
                    UnityBannerSize bannerSize = new UnityBannerSize(320, 50);
                    if (AppUtils.isTablet(context)) {
                        int[] resultWH = AppUtils.getAdjustBannerSize4Tablet(context);
                        bannerSize = new UnityBannerSize(resultWH[0], resultWH[1]);
                    }
                    // The view is bound to whichever activity was on top at the first load and to
                    // the ad unit id at that moment. Later loads reuse it together with this
                    // listener until onDestroy.
                    mBannerView = new BannerView(activity, getAdUnitId(), bannerSize);
                    mBannerView.setListener(new BannerView.Listener() {

                        @Override
                        public void onBannerLoaded(BannerView bannerAdView) {
                            super.onBannerLoaded(bannerAdView);
                            if (getMkAdPluginListener() != null) {
                                getMkAdPluginListener().onAdPluginLoaded();
                                bAdLoaded = true;
                            }
                        }

                        @Override
                        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                            super.onBannerFailedToLoad(bannerAdView, errorInfo);
                            if (getMkAdPluginListener() != null) {
                                // Only the error message text is forwarded, not the whole
                                // BannerErrorInfo.
                                getMkAdPluginListener().onAdPluginFailedToLoad(errorInfo.errorMessage);
                            }
                        }

                        @Override
                        public void onBannerClick(BannerView bannerAdView) {
                            super.onBannerClick(bannerAdView);
                            if (getMkAdPluginListener() != null) {
                                getMkAdPluginListener().onAdPluginClicked();
                            }
                        }

                        @Override
                        public void onBannerLeftApplication(BannerView bannerAdView) {
                            super.onBannerLeftApplication(bannerAdView);
                            if (getMkAdPluginListener() != null) {
                                // Leaving the app from a banner is reported to the plugin listener
                                // as an open.
                                getMkAdPluginListener().onAdPluginOpened();
                            }
                        }
                    });
                }
                // Runs on every call, including reloads of the existing view. bAdLoaded is cleared
                // before load(), so a true value left from an earlier load cannot stand for this
                // request.
                if (getMkAdPluginListener() != null) {
                    getMkAdPluginListener().onAdPluginBeforeToLoad();
                }
                TLog.e(TAG, "UnityAds requestBannerAd:mBannerView.load()");
                bAdLoaded = false;
                mBannerView.load();
            });
        }
    }

    @Override
    protected void loadInterstitialOrReward() {
        TLog.e(TAG, "UnityAds requestInterstitialAd");
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null && activity != null) {
            BaseApplication.runOnUiThread(() -> {
                // Cleared before the load starts, so showInterstitialOrRewardAd returns false
                // until onUnityAdsAdLoaded reports this placement.
                bAdLoaded = false;
                UnityAds.load(getAdUnitId(), new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String placementId) {
                        // Load callbacks carry a placement id, and any id that differs from
                        // getAdUnitId() is ignored. For example, if the unit id is "A", a callback
                        // for "B" neither sets bAdLoaded nor notifies the listener.
                        if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                            bAdLoaded = true;
                            getMkAdPluginListener().onAdPluginLoaded();
                        }
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                        if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                            // The error's enum string is forwarded; the message argument is not.
                            getMkAdPluginListener().onAdPluginFailedToLoad(error.toString());
                        }
                    }
                });
            });
        }
    }


    /**
     * Returns true as soon as the show is posted, not when it succeeds. A later show failure is
     * reported through onAdPluginFailedToLoad and clears bAdLoaded, as does the show's end.
     */
    @Override
    public boolean showInterstitialOrRewardAd() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        // Returns false right away when no load has succeeded since the last load, show failure or
        // completion.
        if (bAdLoaded) {
            // The activity was read on the calling thread before posting, and the show listener
            // applies the same placement-id filter as the load listener.
            BaseApplication.runOnUiThread(() -> UnityAds.show(activity, getAdUnitId(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                    TLog.e(TAG, "TJL: UnityAds show error:" + unityAdsShowError.toString());
                    if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                        bAdLoaded = false;
                        getMkAdPluginListener().onAdPluginFailedToLoad(unityAdsShowError.toString());
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                        // The start of the show is reported to the plugin listener as an open.
                        getMkAdPluginListener().onAdPluginOpened();
                    }
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                        // Cleared on completion so one loaded ad cannot be shown twice; a new load
                        // is needed first.
                        bAdLoaded = false;
                        // For reward ads, only COMPLETED maps to AdCloseType.COMPLETED, and any
                        // other completion state maps to SKIPPED. Interstitials always close as
                        // COMPLETED.
                        if (isRewardAd()) {
                            if (unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                                getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                            } else {
                                getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                            }
                        } else {
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                        }
                    }
                }
            }));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getSDKName() {
        // Matches UnityAdSdkInitializer.getSDKName(), which keys the initialization status.
        return "UnityAds";
    }

}
