/*
 * Adapts an AppLovin rewarded ad from the plugin base class to the mediation rewarded contract.
 * loadAd fails with code 101 when the "parameter" server value is null or empty. Otherwise it
 * registers this object as the plugin listener and requests a full-screen ad whose config is
 * flagged as a reward ad. On load it keeps the rewarded callback from onSuccess, which later
 * carries click, open, reward and close events. showAd needs an Activity context, and a close of
 * type COMPLETED grants a fixed reward before the close is reported.
 */
package com.common.android.mkcustomevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkapplovinadapter.MkAppLovinPlugin;
import com.common.android.utils.TLog;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

/** Loads and shows rewarded ads. */
public class ApplovinRewardedCustomEventLoader extends MkAppLovinPlugin implements MkAdPluginListener, MediationRewardedAd {
  private static final String TAG = "RewardedCustomEvent";
  private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;

  private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
          mediationAdLoadCallback;

  public ApplovinRewardedCustomEventLoader(
          MediationRewardedAdConfiguration adConfiguration,
          MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                  callback) {
    this.mediationRewardedAdConfiguration = adConfiguration;
    this.mediationAdLoadCallback = callback;
  }

  /**
   * Assigned in onAdPluginLoaded; showAd and every event handler below call through it, so they
   * rely on a prior successful load.
   */
  private MediationRewardedAdCallback rewardedAdCallback;

  public void loadAd() {
    Log.i(TAG, "Begin loading rewarded ad.");

    Bundle bundle = mediationRewardedAdConfiguration.getServerParameters();
    String serverParameter = bundle.getString("parameter");

    if (TextUtils.isEmpty(serverParameter)) {
      mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventNoAdIdError());
      return;
    }

    Log.d(TAG, "Received server parameter.");
    setMkAdPluginListener(this);
    AdUnitConfig mkAdParameter = new AdUnitConfig();
    mkAdParameter.setAdUnit(serverParameter);
    // Marks the request as a reward ad; the interstitial loader makes the same full-screen request
    // without this flag.
    mkAdParameter.setIsRewardAd(true);
    setAdUnitConfig(mkAdParameter);
    requestFullScreenAd();
  }

  @Override
  public void showAd(Context context) {
    // A null context also fails this check, since instanceof is false for null, and it is reported
    // through onAdFailedToShow with code 103.
    if (!(context instanceof Activity)) {
      rewardedAdCallback.onAdFailedToShow(ApplovinCustomEventError.createCustomEventNoActivityContextError());
      Log.d(TAG, "The rewarded ad failed to show.");
      return;
    }
    showInterstitialOrRewardAd();
  }

  @Override
  public void onAdPluginLoaded() {
    rewardedAdCallback = mediationAdLoadCallback.onSuccess(this);
  }

  @Override
  public void onAdPluginFailedToLoad(final String errorMsg) {
    // The plugin's message is passed on here, unlike in the banner and interstitial loaders, with
    // code -1 in the custom event domain.
    mediationAdLoadCallback.onFailure(
            ApplovinCustomEventError.createCustomEventWithError(errorMsg));
    TLog.e(TAG," mediationAdLoadCallback.onFailure:" + errorMsg);
  }

  @Override
  public void onAdPluginClicked() {
    rewardedAdCallback.reportAdClicked();
  }

  @Override
  public void onAdPluginOpened() {
    rewardedAdCallback.onAdOpened();
  }

  @Override
  public void onAdPluginClosed(AdCloseType adCloseType) {
    // Only a completed view earns a reward; any other close type goes straight to onAdClosed.
    if (adCloseType == AdCloseType.COMPLETED) {
      // The reward is built here with the fixed type "rewardType" and an amount of 1, not taken
      // from the plugin.
      RewardItem rewardItem =
              new RewardItem() {
                @Override
                public String getType() {
                  return "rewardType";
                }

                @Override
                public int getAmount() {
                  return 1;
                }
              };
      Log.d(TAG, "The user earned a reward.");
      // The reward is reported before the close event.
      rewardedAdCallback.onUserEarnedReward(rewardItem);
    }
    rewardedAdCallback.onAdClosed();
  }

  @Override
  public void onAdPluginBeforeToLoad() {

  }
}
