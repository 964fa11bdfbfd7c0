// Part of the AppLovin MAX stand-ins (an ad service, not rebuilt here): the load and show of one
// ad unit, shared by the banner, interstitial and rewarded stand-ins; callbacks go to the main looper.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

class MaxStubAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Context context;
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAd ready;

    MaxStubAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    void load() {
        main.post(() -> {
            // Unlike the real SDK, loads here make no network request: the result rests only on
            // the SDK start flag, an empty ad unit id and the fill test switch, and a filled ad
            // reports the network name set in that switch.
            String why = !AppLovinSdk.getInstance(context).isInitialized() ? "SDK not initialized"
                    : TextUtils.isEmpty(adUnitId) ? "empty ad unit id"
                    : !MaxTestSwitches.fill ? "no fill" : null;
            if (why != null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(why));
                return;
            }
            ready = new MaxAd(adUnitId, MaxTestSwitches.networkName);
            listener.onAdLoaded(ready);
        });
    }

    boolean isReady() {
        return ready != null;
    }

    void show() {
        MaxAd ad = ready;
        ready = null;
        main.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError("no ad ready for " + adUnitId));
                return;
            }
            listener.onAdDisplayed(ad);
            if (listener instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
                rewarded.onRewardedVideoStarted(ad);
                rewarded.onRewardedVideoCompleted(ad);
                if (MaxTestSwitches.rewardGranted) {
                    rewarded.onUserRewarded(ad, new MaxReward());
                }
            }
            if (MaxTestSwitches.hiddenPosted) {
                listener.onAdHidden(ad);
            }
        });
    }
}
