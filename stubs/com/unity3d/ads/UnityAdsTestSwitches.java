// Stand-in part: test switches and read-outs of the Unity Ads stand-in, set only by tests.
package com.unity3d.ads;

import com.unity3d.services.core.properties.SdkProperties;

public final class UnityAdsTestSwitches {
    /** Whether loads fill; else they fail with "no fill". */
    public static volatile boolean fill = true;
    /** Whether a show ends COMPLETED (reward granted); else SKIPPED. */
    public static volatile boolean grantReward = true;
    /** Whether initialize fails as with no network. */
    public static volatile boolean initializeFails;
    /** How often UnityAds.initialize was called. */
    public static volatile int initializeCalls;

    private UnityAdsTestSwitches() {
    }

    /** Back to a fresh, unstarted SDK with filling loads that grant rewards. */
    public static void reset() {
        fill = true;
        grantReward = true;
        initializeFails = false;
        initializeCalls = 0;
        UnityAds.readyPlacements.clear();
        SdkProperties.setCurrentInitializationState(SdkProperties.InitializationState.NOT_STARTED);
    }
}
