/*
 * Robolectric tests that drive MkMintegralPlugin's banner, interstitial and rewarded paths against
 * MBridgeStart, whose static switches the tests flip. Every plugin reports into one
 * TestApps.Events recorder, and events.take() returns what has arrived since the last take; unlike
 * the IronSource tests, the event names carry no ad-kind prefix. setUp clears MBridgeStart, the
 * initializer singleton and its sdkInited flag, and the MBridgeSDKManager singleton, and then
 * starts a main activity. Several tests exercise the initializer's waiting path, where requests
 * made before the SDK starts are held and answered later.
 */
package com.common.android.mkmintegralplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.common.android.TestApps;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.mbridge.msdk.MBridgeStart;
import com.mbridge.msdk.out.MBBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkMintegralPluginTest {

    private final TestApps.Events events = new TestApps.Events();
    private ActivityController<TestApps.MainActivity> main;

    @Before
    public void setUp() throws Exception {
        MBridgeStart.reset();
        MkMintegralSdkInitializer.destory();
        MkMintegralSdkInitializer.sdkInited = false;
        // MBridgeSDKManager keeps its singleton in a private static field named instance;
        // reflection sets that field to null so the next getInstance in this test builds a new
        // manager.
        Field manager = MBridgeSDKManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        main = TestApps.startMainActivity();
    }

    private MkMintegralPlugin plugin(String appId, boolean fullScreen, boolean reward) {
        MkMintegralPlugin plugin = new MkMintegralPlugin();
        // The flags are encoded in the names: a rewarded plugin uses placement-true and unit-true,
        // and a banner uses placement-false and unit-false. The lifecycle test looks up
        // placement-true.
        AdUnitConfig config = new AdUnitConfig.Builder().setAppId(appId).setAdUnit("placement-" + reward)
                .setAdSlot("unit-" + fullScreen).setIsFullScreenAd(fullScreen).setIsRewardAd(reward).build();
        plugin.setup(config, events);
        return plugin;
    }

    /**
     * The second show returning false shows that one show uses up the ad, since nothing loads
     * again between the two calls.
     */
    private void showAndExpect(MkMintegralPlugin plugin, AdCloseType type) {
        assertTrue(plugin.showInterstitialOrRewardAd());
        assertEquals(List.of("opened", "closed " + type), events.take());
        assertFalse(plugin.showInterstitialOrRewardAd());
    }

    @Test
    public void bannerInterstitialAndRewardedLoadAndClose() {
        MkMintegralPlugin banner = plugin("appId-appKey", false, false);
        banner.requestBannerAd();
        TestApps.waitForSdkStart();
        assertEquals(List.of("before", "loaded"), events.take());
        assertTrue(banner.getAdView() instanceof MBBannerView);
        // A second banner request, made after the SDK has started, loads again without any wait.
        banner.requestBannerAd();
        assertEquals(List.of("before", "loaded"), events.take());

        MkMintegralPlugin interstitial = plugin("appId-appKey", true, false);
        interstitial.requestFullScreenAd();
        assertEquals(List.of("before", "loaded"), events.take());
        showAndExpect(interstitial, AdCloseType.COMPLETED);

        MkMintegralPlugin rewarded = plugin("appId-appKey", true, true);
        rewarded.requestFullScreenAd();
        assertEquals(List.of("before", "loaded"), events.take());
        showAndExpect(rewarded, AdCloseType.COMPLETED);
        // With completeView off, the next rewarded ad closes SKIPPED; a fresh request is needed
        // first because the earlier ad was used up.
        MBridgeStart.completeView = false;
        rewarded.requestFullScreenAd();
        assertEquals(List.of("before", "loaded"), events.take());
        showAndExpect(rewarded, AdCloseType.SKIPPED);
    }

    @Test
    public void badAppIdThrowsAndLoadFailureIsReported() {
        // An app id with no dash, unlike the "appId-appKey" used everywhere else, makes the
        // request throw.
        assertThrows(RuntimeException.class, () -> plugin("appIdappKey", false, false).requestBannerAd());
        MBridgeStart.fill = false;
        plugin("appId-appKey", true, true).requestFullScreenAd();
        TestApps.waitForSdkStart();
        // The rewarded path reports before and then "failed" followed by the reason.
        assertEquals(List.of("before", "failed no fill"), events.take());
    }

    @Test
    public void failedStartIsRetriedByTheNextRequest() {
        MBridgeStart.startFails = true;
        MkMintegralPlugin banner = plugin("appId-appKey", false, false);
        banner.requestBannerAd();
        TestApps.waitForSdkStart();
        // A failed start reports nothing to the plugin: neither before nor a failure.
        assertEquals(List.of(), events.take());
        MBridgeStart.startFails = false;
        banner.requestBannerAd();
        TestApps.waitForSdkStart();
        // Both waiting requests load; the first one's view is released by the second.
        assertEquals(List.of("before", "before", "loaded"), events.take());
    }

    @Test
    public void bannerFollowsMainActivityAndItsDestructionReleases() {
        MkMintegralPlugin banner = plugin("appId-appKey", false, false);
        banner.requestBannerAd();
        MkMintegralPlugin rewarded = plugin("appId-appKey", true, true);
        rewarded.requestFullScreenAd();
        TestApps.waitForSdkStart();
        MBBannerView view = (MBBannerView) banner.getAdView();
        // The rewarded plugin's handler is registered in the manager under its placement name.
        assertTrue(MBridgeSDKManager.getInstance().rewardVideoHandlers.containsKey("placement-true"));

        // Main is paused while OtherActivity lives out its whole lifecycle. Only main's own pause
        // and resume reach the banner view, and OtherActivity's destroy releases nothing.
        main.pause();
        ActivityController<TestApps.OtherActivity> other = Robolectric.buildActivity(TestApps.OtherActivity.class).setup();
        other.pause().stop().destroy();
        main.resume();
        assertEquals(1, view.getPauseCount());
        assertEquals(1, view.getResumeCount());
        assertEquals(0, view.getReleaseCount());

        // Destroying main releases the banner view once and empties the manager's handler map.
        main.pause().stop().destroy();
        assertEquals(1, view.getReleaseCount());
        assertTrue(MBridgeSDKManager.getInstance().rewardVideoHandlers.isEmpty());

        // A recreated main activity gets new views and handlers that report their loads.
        events.take();
        TestApps.startMainActivity();
        // No waitForSdkStart is called here; the SDK started earlier in this test and still
        // answers after main was destroyed.
        banner.requestBannerAd();
        rewarded.requestFullScreenAd();
        assertEquals(List.of("before", "before", "loaded", "loaded"), events.take());
        assertTrue(MBridgeSDKManager.getInstance().rewardVideoHandlers.containsKey("placement-true"));
    }

    @Test
    public void endWaitingSucceedsOnlyOnceTheSdkHasStarted() {
        // Waiting mode is entered before any request is made, so the banner request below is held.
        MkMintegralSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
        MkMintegralPlugin banner = plugin("appId-appKey", false, false);
        banner.requestBannerAd();
        TestApps.waitForSdkStart();
        // Ending this first wait delivers nothing, so the banner requested during it has to ask
        // again below before it loads.
        MkMintegralSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
        assertEquals(List.of(), events.take());

        banner.requestBannerAd();
        TestApps.waitForSdkStart();
        assertTrue(events.take().contains("loaded"));

        // Only the initializer is reset, not MBridgeStart. A request made while waiting stays
        // silent until endWaitingAdMediationSDKInit, which then delivers before and loaded without
        // waitForSdkStart.
        MkMintegralSdkInitializer.destory();
        MkMintegralSdkInitializer.sdkInited = false;
        MkMintegralSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
        banner.requestBannerAd();
        assertEquals(List.of(), events.take());
        MkMintegralSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
        assertEquals(List.of("before", "loaded"), events.take());
    }
}
