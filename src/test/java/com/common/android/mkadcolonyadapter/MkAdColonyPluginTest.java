/*
 * Tests the AdColony plugin's banner, interstitial and rewarded paths against a test SDK steered
 * by AdColonyTestSwitches. Before each test the initializer's static state and zone list are
 * cleared and the main activity is started. Each plugin is built from an AdUnitConfig and reports
 * into an Events list. Requests made before the SDK starts wait for it, and the zones named by
 * then go to one configure call. A shown ad is used up, a new banner fill destroys the old one,
 * and an empty or null app id throws in the plugin itself.
 */
package com.common.android.mkadcolonyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyTestSwitches;
import com.common.android.TestApps;
import com.common.android.TestApps.Events;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkAdColonyPluginTest {

    /**
     * Events expected from a successful load: the pre-request event, then the load.
     */
    private final List<String> loaded = Arrays.asList("before", "loaded");

    @Before
    public void freshSdk() {
        // Resets the initializer's static flag, zones and SDK doubles so each test begins with an
        // unstarted SDK and no known zones.
        MkAdcolonyAdSdkInitializer.destory();
        MkAdcolonyAdSdkInitializer.sdkInited = false;
        MkAdcolonyAdSdkInitializer.zoneids.clear();
        AdColonyTestSwitches.reset();
        TestApps.startMainActivity();
    }

    /**
     * Builds and sets up a plugin for one zone; the reward flag makes its full-screen request
     * rewarded instead of interstitial.
     */
    private static MkAdColonyPlugin plugin(String appId, String zone, boolean reward, Events events) {
        AdUnitConfig config = new AdUnitConfig(appId, zone, "slot", MkAdColonyPlugin.class.getName());
        config.setIsRewardAd(reward);
        MkAdColonyPlugin plugin = new MkAdColonyPlugin();
        plugin.setup(config, events);
        return plugin;
    }

    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() {
        Events bannerEvents = new Events(), interEvents = new Events(), rewardEvents = new Events();
        MkAdColonyPlugin banner = plugin("app", "zb", false, bannerEvents);
        MkAdColonyPlugin inter = plugin("app", "zi", false, interEvents);
        MkAdColonyPlugin rewarded = plugin("app", "zr", true, rewardEvents);
        banner.requestBannerAd();
        inter.requestFullScreenAd();
        rewarded.requestFullScreenAd();
        // All three requests stay pending until the SDK start completes here.
        TestApps.waitForSdkStart();

        assertEquals(loaded, bannerEvents);
        AdColonyAdView view = (AdColonyAdView) banner.getAdView();
        // The banner's content is laid out centred in the AdColonyAdView.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) view.getChildAt(0).getLayoutParams()).gravity);
        // A new banner's fill destroys the one held before.
        banner.requestBannerAd();
        // Running pending main-looper work delivers the new fill, after which the old view has no
        // children.
        TestApps.idleFor(0);
        assertEquals(0, view.getChildCount());

        assertEquals(loaded, interEvents);
        assertTrue(inter.showInterstitialOrRewardAd());
        TestApps.idleFor(0);
        assertEquals(Arrays.asList("before", "loaded", "opened", "closed COMPLETED"), interEvents);
        assertFalse("a shown ad is used up", inter.showInterstitialOrRewardAd());

        assertTrue(rewarded.showInterstitialOrRewardAd());
        TestApps.idleFor(0);
        assertEquals(Arrays.asList("before", "loaded", "opened", "closed COMPLETED"), rewardEvents);
        rewardEvents.clear();
        // With the reward withheld, the close reason becomes SKIPPED instead of COMPLETED.
        AdColonyTestSwitches.grantReward = false;
        // A used-up rewarded plugin can request and show again.
        rewarded.requestFullScreenAd();
        TestApps.idleFor(0);
        assertTrue(rewarded.showInterstitialOrRewardAd());
        TestApps.idleFor(0);
        assertEquals(Arrays.asList("before", "loaded", "opened", "closed SKIPPED"), rewardEvents);
    }

    @Test
    public void noFillReachesFailedToLoad() {
        // Every request in this test gets no fill.
        AdColonyTestSwitches.fill = false;
        Events bannerEvents = new Events(), interEvents = new Events();
        MkAdColonyPlugin banner = plugin("app", "zb", false, bannerEvents);
        MkAdColonyPlugin inter = plugin("app", "zi", false, interEvents);
        banner.requestBannerAd();
        inter.requestFullScreenAd();
        TestApps.waitForSdkStart();

        // The failure event carries the SDK's no-fill message.
        List<String> failed = Arrays.asList("before", "failed Request Not Filled");
        assertEquals(failed, bannerEvents);
        // A failed banner leaves no view.
        assertNull(banner.getAdView());
        assertEquals(failed, interEvents);
        assertFalse(inter.showInterstitialOrRewardAd());
    }

    @Test
    public void emptyAppIdThrowsInThePlugin() {
        // An empty and a null app id must both throw with the same message.
        for (String appId : new String[]{"", null}) {
            try {
                plugin(appId, "zb", false, new Events()).requestBannerAd();
                fail("no exception for app id " + appId);
            } catch (RuntimeException e) {
                assertEquals("Adcolony SDK need app id to initialize", e.getMessage());
            }
        }
        assertTrue("the initializer was not reached", MkAdcolonyAdSdkInitializer.zoneids.isEmpty());
    }

    @Test
    public void sdkStartsOnceForSeveralPlugins() {
        Events first = new Events(), second = new Events(), late = new Events(), lateNew = new Events();
        plugin("app", "z1", false, first).requestBannerAd();
        plugin("app", "z2", false, second).requestFullScreenAd();
        // Idling alone does not start the SDK; both plugins stay silent until waitForSdkStart.
        TestApps.idleFor(0);
        assertEquals(0, AdColonyTestSwitches.configureCalls);
        assertTrue(first.isEmpty() && second.isEmpty());
        TestApps.waitForSdkStart();

        assertEquals(1, AdColonyTestSwitches.configureCalls);
        // Zones reach configure in request order.
        assertEquals(Arrays.asList("z1", "z2"), AdColonyTestSwitches.configuredZones());
        assertEquals(loaded, first);
        assertEquals(loaded, second);

        // Once started, a request loads at once, without a second start; a zone first named
        // after the start was not given to configure and does not fill.
        plugin("app", "z1", false, late).requestBannerAd();
        plugin("app", "z3", false, lateNew).requestBannerAd();
        TestApps.idleFor(0);
        assertEquals(1, AdColonyTestSwitches.configureCalls);
        assertEquals(loaded, late);
        assertEquals(Arrays.asList("before", "failed Request Not Filled"), lateNew);
    }
}
