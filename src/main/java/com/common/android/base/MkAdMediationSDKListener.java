package com.common.android.base;

/**
 * Lifecycle calls that MkAdSdkInitializer forwards for the main activity.
 */
public interface MkAdMediationSDKListener {
    void onResume();

    void onPause();

    void onPreCreated();
}
