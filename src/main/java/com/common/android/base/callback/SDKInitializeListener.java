package com.common.android.base.callback;

/**
 * Told how the start of an ad SDK goes.
 */
public interface SDKInitializeListener {
    void onSDKInitializing();

    void onSDKInitSuccess();

    void onSDKInitError(String error);
}
