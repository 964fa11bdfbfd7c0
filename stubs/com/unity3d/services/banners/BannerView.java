// Stand-in for the Unity Ads banner view (an ad network, not rebuilt here): a FrameLayout whose
// load is answered through its listener, posted to the main looper.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsTestSwitches;

public class BannerView extends FrameLayout {

    public static class Listener {
        public void onBannerLoaded(BannerView bannerAdView) {
        }

        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
        }

        public void onBannerClick(BannerView bannerAdView) {
        }

        public void onBannerLeftApplication(BannerView bannerAdView) {
        }
    }

    private final String placementId;
    private final UnityBannerSize size;
    private Listener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * This stub shows no ad content and only sizes itself from the dp size, and it never calls
     * onBannerClick, unlike Unity Ads, which shows the ad and reports taps.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Listener l = listener;
            if (l == null) {
                return;
            }
            String why = !UnityAds.isInitialized() ? "load before initialize"
                    : TextUtils.isEmpty(placementId) ? "placement id is empty"
                    : !UnityAdsTestSwitches.fill ? "no fill" : null;
            if (why != null) {
                l.onBannerFailedToLoad(this, new BannerErrorInfo(why));
            } else {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth(Math.round(size.width * density));
                setMinimumHeight(Math.round(size.height * density));
                l.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
