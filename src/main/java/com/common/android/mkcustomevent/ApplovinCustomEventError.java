package com.common.android.mkcustomevent;

import com.common.android.base.CustomEventErrorCode;
import com.google.android.gms.ads.AdError;

/** Various helper methods for getting sample SDK mediation Errors. */
public class ApplovinCustomEventError {

  /* Sample SDK domain for mediation SDK errors. */
  public static final String SAMPLE_SDK_DOMAIN =
          "com.google.ads.mediation.applovin.customevent.sdk";

  /* Sample SDK domain for custom event errors. */
  public static final String CUSTOM_EVENT_ERROR_DOMAIN =
          "com.google.ads.mediation.sample.customevent";

  /**
   * Custom event codes 101 to 103 use CUSTOM_EVENT_ERROR_DOMAIN. They are kept apart from the
   * mapped SDK codes 0 to 3 and 99, which use SAMPLE_SDK_DOMAIN.
   */
  public static final int ERROR_NO_AD_UNIT_ID = 101;

  public static final int ERROR_AD_NOT_AVAILABLE = 102;

  public static final int ERROR_NO_ACTIVITY_CONTEXT = 103;

  public @interface SampleCustomEventErrorCode {}

  /**
   * Only static factory methods are offered, so the class is never instantiated.
   */
  private ApplovinCustomEventError() {}

  /** Returns a {@link AdError} object that represents the scenario where no ad unit ID was found. */
  public static AdError createCustomEventNoAdIdError() {
    return new AdError(
            ERROR_NO_AD_UNIT_ID, "Ad unit id is empty", CUSTOM_EVENT_ERROR_DOMAIN);
  }

  /** Returns a {@link AdError} object that carries the given error message. */
  public static AdError createCustomEventWithError(String msg) {
    // Code -1 marks an error that carries a free-form message instead of one of the fixed codes
    // above.
    return new AdError(-1, msg, CUSTOM_EVENT_ERROR_DOMAIN);
  }



  /**
   * Returns a {@link AdError} object that can be used to represent the scenario where no ad is
   * available to show (i.e. no ad has been successfully loaded yet).
   */
  public static AdError createCustomEventAdNotAvailableError() {
    return new AdError(
            ERROR_AD_NOT_AVAILABLE, "No ads to show", CUSTOM_EVENT_ERROR_DOMAIN);
  }

  /**
   * Returns a {@link AdError} object that can be used to represent the scenario where an activity
   * context is missing to try to show the ad.
   */
  public static AdError createCustomEventNoActivityContextError() {
    return new AdError(
            ERROR_NO_ACTIVITY_CONTEXT,
            "An activity context is required to show the applovin ad",
            CUSTOM_EVENT_ERROR_DOMAIN);
  }

  /**
   * Returns a {@link AdError} that represents a mapped error code from the Mediation SDK.
   *
   * @param errorCode the Mediation SDK error code.
   */
  public static AdError createCustomEventMediationSdkError(
          CustomEventErrorCode errorCode) {
    // The enum's toString text becomes the message, and the mapped number becomes the code.
    String errorString = errorCode.toString();
    return new AdError(getMediationErrorCode(errorCode), errorString, SAMPLE_SDK_DOMAIN);
  }

  private static int getMediationErrorCode(CustomEventErrorCode errorCode) {
    // UNKNOWN, BAD_REQUEST, NO_INVENTORY and NETWORK_ERROR map to 0, 1, 2 and 3. Any other value
    // falls back to 99.
    switch (errorCode) {
      case UNKNOWN:
        return 0;
      case BAD_REQUEST:
        return 1;
      case NO_INVENTORY:
        return 2;
      case NETWORK_ERROR:
        return 3;
      default:
        return 99;
    }
  }
}
