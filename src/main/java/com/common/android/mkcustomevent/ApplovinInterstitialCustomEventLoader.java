/*
 * Adapts an AppLovin full-screen interstitial from the plugin base class to the mediation
 * interstitial contract. loadAd takes the ad unit from the "parameter" server value and fails with
 * code 101 when it is null or empty. Otherwise it registers this object as the plugin listener and
 * requests a full-screen ad. A successful load hands this object to the mediation callback and
 * keeps the returned interstitial callback, through which later click, open and close events are
 * reported. showAd asks the plugin to display the loaded ad.
 */
package com.common.android.mkcustomevent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.CustomEventErrorCode;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkapplovinadapter.MkAppLovinPlugin;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/** Loads and shows interstitial ads. */
public class ApplovinInterstitialCustomEventLoader extends MkAppLovinPlugin implements MkAdPluginListener, MediationInterstitialAd {
  private static final String TAG = "InterstitialCustomEvent";
  private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;

  private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
          mediationAdLoadCallback;

  public ApplovinInterstitialCustomEventLoader(
          MediationInterstitialAdConfiguration adConfiguration,
          MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
                  callback) {
    this.mediationInterstitialAdConfiguration = adConfiguration;
    this.mediationAdLoadCallback = callback;
  }

  /**
   * Set only in onAdPluginLoaded, so the click, open and close handlers need a successful load
   * before them.
   */
  private MediationInterstitialAdCallback interstitialAdCallback;

  public void loadAd() {
    Log.i(TAG, "Begin loading interstitial ad.");

    Bundle bundle = mediationInterstitialAdConfiguration.getServerParameters();
    String serverParameter = bundle.getString("parameter");

    if (TextUtils.isEmpty(serverParameter)) {
      mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventNoAdIdError());
      return;
    }

    Log.d(TAG, "Received server parameter.");
    // The listener and config are set before requestFullScreenAd so the request uses this ad unit
    // and its results come back to this object.
    setMkAdPluginListener(this);
    AdUnitConfig mkAdParameter = new AdUnitConfig();
    mkAdParameter.setAdUnit(serverParameter);
    setAdUnitConfig(mkAdParameter);
    requestFullScreenAd();
  }

  @Override
  public void showAd(Context context) {
    Log.d(TAG, "The interstitial ad was shown.");
    // Display is delegated to the plugin base class, which the rewarded loader also calls to show
    // its ad.
    showInterstitialOrRewardAd();
  }

  @Override
  public void onAdPluginLoaded() {
    // Keeping the returned callback is what lets the later event handlers report to the mediation
    // layer.
    interstitialAdCallback = mediationAdLoadCallback.onSuccess(this);
  }

  @Override
  public void onAdPluginFailedToLoad(final String errorMsg) {
    // The plugin's message is replaced by UNKNOWN, so the reported error is code 0 in the SDK
    // domain.
    mediationAdLoadCallback.onFailure(
            ApplovinCustomEventError.createCustomEventMediationSdkError(
                    CustomEventErrorCode.UNKNOWN));
  }

  @Override
  public void onAdPluginClicked() {
    // A click from the plugin is reported as a click and as the user leaving the application.
    interstitialAdCallback.reportAdClicked();
    interstitialAdCallback.onAdLeftApplication();
  }

  @Override
  public void onAdPluginOpened() {
    interstitialAdCallback.onAdOpened();
  }

  @Override
  public void onAdPluginClosed(AdCloseType adCloseType) {
    // Every AdCloseType value is reported as the same close event.
    interstitialAdCallback.onAdClosed();
  }

  @Override
  public void onAdPluginBeforeToLoad() {

  }


}
