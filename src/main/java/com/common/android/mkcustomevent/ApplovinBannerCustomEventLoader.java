/*
 * Adapts an AppLovin banner from the plugin base class to the mediation banner contract. loadAd
 * reads the "parameter" server value and fails at once with code 101 when it is null or empty.
 * Otherwise it registers this object as the plugin listener, stores the value as the ad unit and
 * requests a banner. A successful load returns the banner callback, and later open and close
 * events are forwarded to it, so those events rely on a load having succeeded first.
 */
package com.common.android.mkcustomevent;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.common.android.base.CustomEventErrorCode;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkapplovinadapter.MkAppLovinPlugin;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/** Loads and shows AppLovin banner ads. */
public class ApplovinBannerCustomEventLoader extends MkAppLovinPlugin implements MkAdPluginListener, MediationBannerAd {
  private static final String TAG = "BannerCustomEvent";
  private final MediationBannerAdConfiguration mediationBannerAdConfiguration;

  private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
          mediationAdLoadCallback;

  public ApplovinBannerCustomEventLoader(
          MediationBannerAdConfiguration adConfiguration,
          MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> adLoadCallback) {
    this.mediationBannerAdConfiguration = adConfiguration;
    this.mediationAdLoadCallback = adLoadCallback;
  }

  /**
   * Null until onAdPluginLoaded stores the value returned by onSuccess; onAdPluginOpened and
   * onAdPluginClosed call through it.
   */
  private MediationBannerAdCallback bannerAdCallback;

  public void loadAd() {
    Log.i(TAG, "Begin loading banner ad.");

    Bundle bundle = mediationBannerAdConfiguration.getServerParameters();
    String serverParameter = bundle.getString("parameter");

    if (TextUtils.isEmpty(serverParameter)) {
      mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventNoAdIdError());
      return;
    }

    Log.d(TAG, "Received server parameter.");
    // Registered before the request so that load and event callbacks reach the onAdPlugin methods
    // below.
    setMkAdPluginListener(this);

    AdUnitConfig mkAdParameter = new AdUnitConfig();
    mkAdParameter.setAdUnit(serverParameter);
    // The config must be set before requestBannerAd so the request uses this ad unit.
    setAdUnitConfig(mkAdParameter);

    requestBannerAd();
  }

  @Override
  public View getView() {
    return getAdView();
  }

  @Override
  public void onAdPluginLoaded() {
    bannerAdCallback = mediationAdLoadCallback.onSuccess(this);
  }

  @Override
  public void onAdPluginFailedToLoad(final String errorMsg) {
    // The plugin's message is dropped; every load failure is reported as UNKNOWN, which maps to
    // code 0 in the SDK error domain.
    mediationAdLoadCallback.onFailure(
            ApplovinCustomEventError.createCustomEventMediationSdkError(
                    CustomEventErrorCode.UNKNOWN));
  }

  @Override
  public void onAdPluginOpened() {
    bannerAdCallback.onAdOpened();
  }

  @Override
  public void onAdPluginClosed(AdCloseType adCloseType) {

    // The close type is not examined; every close is reported the same way.
    bannerAdCallback.onAdClosed();
  }

  @Override
  public void onAdPluginBeforeToLoad() {

  }

  @Override
  public void onAdPluginClicked() {

  }
}
