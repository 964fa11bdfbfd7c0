package com.common.android.base.callback;

import com.common.android.base.adunit.AdCloseType;

/**
 * Callbacks of one ad plugin's load and show.
 */
public interface MkAdPluginListener {
    void onAdPluginBeforeToLoad();

    void onAdPluginLoaded();

    void onAdPluginFailedToLoad(String error);

    void onAdPluginOpened();

    void onAdPluginClosed(AdCloseType adCloseType);

    void onAdPluginClicked();
}
