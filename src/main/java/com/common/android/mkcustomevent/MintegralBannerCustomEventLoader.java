/*
 * Adapts a Mintegral banner from the plugin base class to the mediation banner contract. loadAd
 * reads the "parameter" server value and fails with code 101 when it is null or empty, or when
 * MintegralServerParameter cannot turn it into an ad unit config. Otherwise it registers this
 * object as the plugin listener, applies the config and requests a banner. A successful load
 * passes this object to the mediation callback and keeps the returned banner callback, and open
 * and close events are forwarded to it.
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
import com.common.android.mkmintegralplugin.MkMintegralPlugin;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/** Loads and shows Mintegral banner ads. */
public class MintegralBannerCustomEventLoader extends MkMintegralPlugin implements MkAdPluginListener, MediationBannerAd {
  private static final String TAG = "BannerCustomEvent";
  private final MediationBannerAdConfiguration mediationBannerAdConfiguration;

  private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
          mediationAdLoadCallback;

  public MintegralBannerCustomEventLoader(
          MediationBannerAdConfiguration adConfiguration,
          MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> adLoadCallback) {
    this.mediationBannerAdConfiguration = adConfiguration;
    this.mediationAdLoadCallback = adLoadCallback;
  }

  /**
   * Null until onAdPluginLoaded; onAdPluginOpened and onAdPluginClosed need a successful load
   * before them.
   */
  private MediationBannerAdCallback bannerAdCallback;

  public void loadAd() {
    Log.i(TAG, "Begin loading banner ad.");

    Bundle bundle = mediationBannerAdConfiguration.getServerParameters();
    String serverParameter = bundle.getString("parameter");

    if (TextUtils.isEmpty(serverParameter)) {
      // Uses the Mintegral error helper, which shares code 101 and the custom event domain with
      // the AppLovin helper.
      mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventNoAdIdError());
      return;
    }

    Log.d(TAG, "Received server parameter.");
    // The server string is parsed into a full config instead of being used directly as the ad
    // unit. The listener is set and the request made only when parsing returns a config; else
    // the load fails with code 101.
    AdUnitConfig mkAdParameter = MintegralServerParameter.parseFromServerParameter(serverParameter);
    if (mkAdParameter != null){
      // The listener is registered before the request so that the load result reaches
      // onAdPluginLoaded or onAdPluginFailedToLoad.
      setMkAdPluginListener(this);
      setAdUnitConfig(mkAdParameter);
      requestBannerAd();
    } else {
      mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventNoAdIdError());
    }

  }

  @Override
  public View getView() {
    // Returns the ad view held by the plugin base class for the mediation layer to place.
    return getAdView();
  }

  @Override
  public void onAdPluginLoaded() {
    bannerAdCallback = mediationAdLoadCallback.onSuccess(this);
  }

  @Override
  public void onAdPluginFailedToLoad(final String errorMsg) {
    // The plugin's message is dropped; the failure becomes UNKNOWN, code 0, in the Mintegral SDK
    // domain.
    mediationAdLoadCallback.onFailure(
            MintegralCustomEventError.createCustomEventMediationSdkError(
                    CustomEventErrorCode.UNKNOWN));
  }

  @Override
  public void onAdPluginOpened() {
    bannerAdCallback.onAdOpened();
  }

  @Override
  public void onAdPluginClosed(AdCloseType adCloseType) {

    // The close type is not examined; every close is reported as onAdClosed.
    bannerAdCallback.onAdClosed();
  }

  @Override
  public void onAdPluginBeforeToLoad() {

  }

  @Override
  public void onAdPluginClicked() {

  }
}
