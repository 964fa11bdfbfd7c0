/*
 * Tests the AppLovin MAX plugin against a test SDK controlled by MaxTestSwitches, with APS bids
 * from the Amazon test double. Each test resets both doubles and the initializer's static started
 * flag, then starts the main activity. Plugins report into a shared Events list. The cases cover a
 * banner load with auto refresh stopped, interstitial and rewarded show and close, a failed load,
 * and an Amazon bid carried by the first load only. A last case covers IronSource ads closed
 * exactly once, whether by their hidden callback or by a timeout.
 */
package com.common.android.mkapplovinadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.ads.MaxTestSwitches;
import com.common.android.TestApps;
import com.common.android.TestApps.Events;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.amz.AmzApsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkAppLovinPluginTest {

    /**
     * Shared by the plugins of one test; tests with several phases clear it between them.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        MaxTestSwitches.reset();
        AdRegistration.reset();
        MkApplovinAdSdkInitializer.destory();
        // sdkInited is private static, so it is cleared by reflection to make each test start the
        // SDK again.
        Field inited = MkApplovinAdSdkInitializer.class.getDeclaredField("sdkInited");
        inited.setAccessible(true);
        inited.set(null, false);
        TestApps.startMainActivity();
    }

    private MkAppLovinPlugin plugin(String unit, String slot, boolean reward, Events listener) {
        MkAppLovinPlugin plugin = new MkAppLovinPlugin();
        // A non-null slot turns on Amazon APS support for the unit; a null slot gives a plain MAX
        // unit.
        plugin.setup(new AdUnitConfig.Builder().setAdUnit(unit).setAdSlot(slot).setIsRewardAd(reward)
                .setSupportAmazonAps(slot != null).build(), listener);
        return plugin;
    }

    /**
     * Idles after the request and after the show so the load and show callbacks land before the
     * caller checks events.
     */
    private void loadAndShow(MkAppLovinPlugin plugin) {
        plugin.requestFullScreenAd();
        TestApps.idleFor(0);
        assertTrue(plugin.showInterstitialOrRewardAd());
        TestApps.idleFor(0);
    }

    @Test
    public void bannerLoadsAndStopsAutoRefresh() {
        MkAppLovinPlugin plugin = plugin("banner-unit", null, false, events);
        plugin.requestBannerAd();
        TestApps.waitForSdkStart();
        assertEquals(List.of("before", "loaded"), events);
        // The plugin stops MAX's own refresh on the banner view it creates.
        assertTrue(((MaxAdView) plugin.getAdView()).isAutoRefreshStopped());
    }

    @Test
    public void interstitialAndRewardedShowAndClose() {
        MkAppLovinPlugin interstitial = plugin("inter-unit", null, false, events);
        // Only this first request waits for the SDK start; later ones need just an idle looper.
        interstitial.requestFullScreenAd();
        TestApps.waitForSdkStart();
        assertTrue(interstitial.showInterstitialOrRewardAd());
        TestApps.idleFor(0);
        assertEquals(List.of("before", "loaded", "opened", "closed COMPLETED"), events);

        events.clear();
        MkAppLovinPlugin rewarded = plugin("reward-unit", null, true, events);
        loadAndShow(rewarded);
        // The same plugin loads again after its ad is used up, and with the reward withheld the
        // second close is SKIPPED.
        MaxTestSwitches.rewardGranted = false;
        loadAndShow(rewarded);
        assertEquals(List.of("before", "loaded", "opened", "closed COMPLETED",
                "before", "loaded", "opened", "closed SKIPPED"), events);
    }

    @Test
    public void loadFailureIsReported() {
        // The failure text comes from the test SDK's load error.
        MaxTestSwitches.fill = false;
        plugin("inter-unit", null, false, events).requestFullScreenAd();
        TestApps.waitForSdkStart();
        assertEquals(List.of("before", "failed no fill"), events);
    }

    @Test
    public void firstLoadCarriesTheAmazonBid() {
        // Before APS started, the bid fails and the banner loads with the error.
        MkAppLovinPlugin banner = plugin("banner-unit", "max/AMAZON-banner-slot", false, events);
        banner.requestBannerAd();
        TestApps.waitForSdkStart();
        // The failed bid is attached to the MAX view as the local extra "amazon_ad_error", and the
        // banner still loads.
        assertTrue(((MaxAdView) banner.getAdView()).getLocalExtraParameter("amazon_ad_error") instanceof AdError);
        assertEquals(List.of("before", "loaded"), events);

        // Starting APS here lets the next unit's bid succeed.
        Bundle init = new Bundle();
        init.putInt("ACTION", AmzApsUtil.ACTION_INIT_SDK);
        init.putString("APP_ID", "aps-app");
        AmzApsUtil.getMediationSDKInitUtil().handleExtraWork(init);
        // The slot id sent to APS is expected to be "video-slot", taken from
        // "AMAZON-video-slot/x".
        MkAppLovinPlugin rewarded = plugin("aps-reward-unit", "AMAZON-video-slot/x", true, events);
        loadAndShow(rewarded);
        // getInstance with the same unit id is expected to return the plugin's ad, so its local
        // extras can be read.
        MaxRewardedAd ad = MaxRewardedAd.getInstance("aps-reward-unit", null);
        DTBAdResponse bid = (DTBAdResponse) ad.getLocalExtraParameter("amazon_ad_response");
        assertEquals("video-slot", bid.getSizes().get(0).getSlotUUID());

        // A later load asks no new bid.
        events.clear();
        rewarded.requestFullScreenAd();
        TestApps.idleFor(0);
        assertEquals(List.of("before", "loaded"), events);
        assertSame(bid, ad.getLocalExtraParameter("amazon_ad_response"));
    }

    @Test
    public void ironSourceAdIsClosedOnceByHiddenOrTimeout() {
        // With the IronSource network name, a missing hidden callback is covered by a close
        // timeout.
        MaxTestSwitches.networkName = "IronSource";
        Events hiddenComes = new Events();
        MkAppLovinPlugin first = plugin("inter-a", null, false, hiddenComes);
        MkAppLovinPlugin second = plugin("inter-b", null, false, events);
        first.requestFullScreenAd();
        second.requestFullScreenAd();
        TestApps.waitForSdkStart();
        first.showInterstitialOrRewardAd();
        TestApps.idleFor(0);
        // Only the second ad's hidden callback is withheld.
        MaxTestSwitches.hiddenPosted = false;
        second.showInterstitialOrRewardAd();
        TestApps.idleFor(0);
        // Without its hidden callback the second ad stays open.
        assertEquals(List.of("before", "loaded", "opened"), events);

        // Advancing 5.5 s passes the close timeout. The second ad is then closed once, and the
        // first, already closed by its hidden callback, is not closed again.
        TestApps.idleFor(5500);
        assertEquals(List.of("before", "loaded", "opened", "closed COMPLETED"), hiddenComes);
        assertEquals(List.of("before", "loaded", "opened", "closed COMPLETED"), events);

        // The next ad, from another network, is closed by its hidden callback.
        events.clear();
        MaxTestSwitches.networkName = "AppLovin";
        MaxTestSwitches.hiddenPosted = true;
        loadAndShow(second);
        assertEquals(List.of("before", "loaded", "opened", "closed COMPLETED"), events);
    }
}
