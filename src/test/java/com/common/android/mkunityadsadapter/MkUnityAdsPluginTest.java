/*
 * Robolectric tests that run MkUnityAdsPlugin's banner, interstitial and rewarded paths against
 * the Unity Ads classes, steered through UnityAdsTestSwitches. Each test makes its own Events
 * recorder for each plugin and asserts on it directly as a list. Callbacks arrive only when idle()
 * runs the tasks posted to the main looper. The tests cover no fill, an empty app id, one SDK
 * start shared by several waiting plugins, and a failed start that is retried.
 */
package com.common.android.mkunityadsadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.TestApps;
import com.common.android.TestApps.Events;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.unity3d.ads.UnityAdsTestSwitches;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkUnityAdsPluginTest {

    @Before
    public void freshSdk() {
        // The switches, the initializer and its sdkInited flag are reset before the main activity
        // starts, so each test begins with an SDK that has not started.
        UnityAdsTestSwitches.reset();
        UnityAdSdkInitializer.destory();
        UnityAdSdkInitializer.sdkInited = false;
        TestApps.startMainActivity();
    }

    private static MkUnityAdsPlugin plugin(String appId, String unit, boolean reward, Events events) {
        MkUnityAdsPlugin plugin = new MkUnityAdsPlugin();
        plugin.setup(new AdUnitConfig.Builder().setAppId(appId).setAdUnit(unit)
                .setIsFullScreenAd(!unit.startsWith("banner")).setIsRewardAd(reward).build(), events);
        return plugin;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerInterstitialAndRewardedRunThroughThePlugin() {
        Events banner = new Events();
        MkUnityAdsPlugin bannerPlugin = plugin("game1", "banner1", false, banner);
        bannerPlugin.requestBannerAd();
        idle();
        assertEquals(List.of("before", "loaded"), banner);
        assertTrue(bannerPlugin.getAdView() instanceof BannerView);

        Events inter = new Events();
        MkUnityAdsPlugin interPlugin = plugin("game1", "inter1", false, inter);
        interPlugin.requestFullScreenAd();
        idle();
        assertTrue(interPlugin.showInterstitialOrRewardAd());
        idle();
        // The full-screen path sends no before event, unlike the banner above.
        assertEquals(List.of("loaded", "opened", "closed COMPLETED"), inter);

        Events rewarded = new Events();
        MkUnityAdsPlugin rewardedPlugin = plugin("game1", "reward1", true, rewarded);
        rewardedPlugin.requestFullScreenAd();
        idle();
        rewardedPlugin.showInterstitialOrRewardAd();
        idle();
        // The second rewarded round needs a new request, and with the reward off it closes
        // SKIPPED.
        UnityAdsTestSwitches.grantReward = false;
        rewardedPlugin.requestFullScreenAd();
        idle();
        rewardedPlugin.showInterstitialOrRewardAd();
        idle();
        assertEquals(List.of("loaded", "opened", "closed COMPLETED", "loaded", "opened", "closed SKIPPED"), rewarded);
    }

    @Test
    public void noFillReachesFailedToLoad() {
        UnityAdsTestSwitches.fill = false;
        Events banner = new Events();
        plugin("game1", "banner1", false, banner).requestBannerAd();
        Events inter = new Events();
        MkUnityAdsPlugin interPlugin = plugin("game1", "inter1", false, inter);
        interPlugin.requestFullScreenAd();
        idle();
        assertEquals(List.of("before", "failed no fill"), banner);
        // The two paths word the failure differently: "no fill" for the banner and NO_FILL for the
        // interstitial.
        assertEquals(List.of("failed NO_FILL"), inter);
        // A failed load leaves nothing to show.
        assertFalse(interPlugin.showInterstitialOrRewardAd());
    }

    @Test
    public void emptyAppIdThrowsOnTheUiThreadNotToTheCaller() throws InterruptedException {
        MkUnityAdsPlugin plugin = plugin("", "inter1", false, new Events());
        // The request runs on another thread and is joined, and that thread does not throw. The
        // app id check runs in a task posted to the main looper, so the exception surfaces in
        // idle() on the test thread.
        Thread caller = new Thread(plugin::requestFullScreenAd);
        caller.start();
        caller.join();
        RuntimeException thrown = assertThrows(RuntimeException.class, MkUnityAdsPluginTest::idle);
        assertEquals("UnityAds SDK need app id to initialize", thrown.getMessage());
        // The empty id stops the process before the SDK's initialize is reached.
        assertEquals(0, UnityAdsTestSwitches.initializeCalls);
    }

    @Test
    public void sdkStartsOnceForSeveralWaitingPlugins() {
        Events banner = new Events();
        Events inter = new Events();
        MkUnityAdsPlugin bannerPlugin = plugin("game1", "banner1", false, banner);
        MkUnityAdsPlugin interPlugin = plugin("game1", "inter1", false, inter);
        bannerPlugin.requestBannerAd();
        interPlugin.requestFullScreenAd();
        // Right after both requests, before idling, the start is still in progress.
        assertTrue(interPlugin.isSdkInitializing());
        idle();
        // Two plugins share a single initialize, and both are answered once it finishes.
        assertEquals(1, UnityAdsTestSwitches.initializeCalls);
        assertTrue(bannerPlugin.isSdkInitialized());
        assertEquals(List.of("before", "loaded"), banner);
        assertEquals(List.of("loaded"), inter);
    }

    @Test
    public void failedStartIsRetriedByTheNextRequest() {
        UnityAdsTestSwitches.initializeFails = true;
        Events inter = new Events();
        MkUnityAdsPlugin interPlugin = plugin("game1", "inter1", false, inter);
        interPlugin.requestFullScreenAd();
        idle();
        // A failed initialize reports nothing to the plugin.
        assertEquals(List.of(), inter);
        UnityAdsTestSwitches.initializeFails = false;
        // The new request on the same plugin triggers a second initialize, which is counted below.
        interPlugin.requestFullScreenAd();
        idle();
        // The listener kept from the failed start is answered too.
        assertEquals(2, UnityAdsTestSwitches.initializeCalls);
        assertEquals(List.of("loaded", "loaded"), inter);
    }
}
