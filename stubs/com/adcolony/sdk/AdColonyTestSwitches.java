// Stand-in test switches and read-outs for the AdColony SDK stand-in; set only by tests.
package com.adcolony.sdk;

import java.util.ArrayList;
import java.util.List;

public final class AdColonyTestSwitches {
    /** Whether loads fill; when false they end in onRequestNotFilled ("no fill"). */
    public static boolean fill = true;
    /** Whether a shown ad gives the reward listener a successful reward. */
    public static boolean grantReward = true;
    /** Read-out: how often configure started the SDK. */
    public static int configureCalls;

    private AdColonyTestSwitches() {
    }

    /** Read-out: the zone ids configure was given. */
    public static List<String> configuredZones() {
        return new ArrayList<>(AdColony.zones);
    }

    /** Back to a fresh, unconfigured SDK that fills and grants rewards. */
    public static void reset() {
        fill = true;
        grantReward = true;
        configureCalls = 0;
        AdColony.activity = null;
        AdColony.appId = null;
        AdColony.zones.clear();
        AdColony.rewardListener = null;
    }
}
