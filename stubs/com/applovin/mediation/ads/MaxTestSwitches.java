// Test switches of the AppLovin MAX stand-ins (an ad service, not rebuilt here); set only by tests.
package com.applovin.mediation.ads;

public final class MaxTestSwitches {
    /** Whether loads fill; else they fail with "no fill". */
    public static volatile boolean fill = true;
    /** Whether a rewarded show grants the reward; else it ends as a skip. */
    public static volatile boolean rewardGranted = true;
    /** Whether a show ends with the hidden callback. */
    public static volatile boolean hiddenPosted = true;
    /** The network name a filled ad reports. */
    public static volatile String networkName = "TestNetwork";

    public static void reset() {
        fill = true;
        rewardGranted = true;
        hiddenPosted = true;
        networkName = "TestNetwork";
        MaxRewardedAd.INSTANCES.clear();
    }

    private MaxTestSwitches() {
    }
}
