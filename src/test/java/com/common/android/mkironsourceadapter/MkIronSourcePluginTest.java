/*
 * Robolectric tests that drive MkIronSourcePlugin through its banner, interstitial and rewarded
 * paths against the IronSource class, whose static fields the tests set and read. Every plugin
 * reports to one shared listener, which appends the ad kind and the event name to a list.
 * takeEvents runs the main looper until it is idle so that posted callbacks arrive, then drains
 * that list so assertions can check the exact order. setUp resets IronSource and the initializer
 * before it starts a main activity, and loads are checked only after TestApps.waitForSdkStart.
 */
package com.common.android.mkironsourceadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.common.android.TestApps;
import com.common.android.base.AdDFF;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkIronSourcePluginTest {
    /**
     * Shared by every plugin a test builds; the prefix set in plugin() shows which plugin spoke.
     * Only takeEvents clears it, so each assertion sees everything recorded since the last take.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<TestApps.MainActivity> main;

    @Before
    public void setUp() {
        // Order matters: IronSource's fields, the initializer singleton and its sdkInited flag are
        // all reset before the main activity starts, so no test inherits a started SDK or counted
        // init calls from an earlier one.
        IronSource.reset();
        MkIronSourceSdkInitializer.destory();
        MkIronSourceSdkInitializer.sdkInited = false;
        main = TestApps.startMainActivity();
    }

    @After
    public void tearDown() {
        // The child-directed tag lives on the AdDFF singleton and outlasts a test, so it is put
        // back to false after each one.
        AdDFF.getInstance().setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
    }

    private MkIronSourcePlugin plugin(String appKey, boolean fullScreen, boolean reward) {
        MkIronSourcePlugin plugin = new MkIronSourcePlugin();
        AdUnitConfig config = new AdUnitConfig.Builder().setAppId(appKey).setAdUnit("unit")
                .setIsFullScreenAd(fullScreen).setIsRewardAd(reward).build();
        // Reward is checked before fullScreen, so (true, true) gives "rewarded ", (true, false)
        // gives "interstitial " and (false, false) gives "banner ". The trailing space keeps it
        // apart from the event word, as in "banner loaded".
        String name = reward ? "rewarded " : fullScreen ? "interstitial " : "banner ";
        plugin.setup(config, new MkAdPluginListener() {
            public void onAdPluginBeforeToLoad() { events.add(name + "before"); }
            public void onAdPluginLoaded() { events.add(name + "loaded"); }
            public void onAdPluginFailedToLoad(String error) { events.add(name + "failed " + error); }
            public void onAdPluginOpened() { events.add(name + "opened"); }
            // The close type is added through its toString, which gives strings such as
            // "interstitial closed COMPLETED".
            public void onAdPluginClosed(AdCloseType type) { events.add(name + "closed " + type); }
            public void onAdPluginClicked() { events.add(name + "clicked"); }
        });
        return plugin;
    }

    private List<String> takeEvents() {
        // Runs every task already posted to the main looper, so callbacks posted by the plugin or
        // the SDK are in events before the copy is taken.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    @Test
    public void bannerLoadsIntoTheNetworksView() {
        MkIronSourcePlugin banner = plugin("app-key", false, false);
        banner.requestBannerAd();
        TestApps.waitForSdkStart();
        // The banner path reports before and then loaded; the full-screen tests below get no
        // before event.
        assertEquals(Arrays.asList("banner before", "banner loaded"), takeEvents());
        IronSourceBannerLayout view = (IronSourceBannerLayout) banner.getAdView();
        // The view is built on the main activity at 320 by 50, and the loaded ad sits in it as its
        // only child.
        assertSame(main.get(), view.getContext());
        assertEquals(320, view.getSize().getWidth());
        assertEquals(50, view.getSize().getHeight());
        assertEquals(1, view.getChildCount());
        // The app key from the config reaches the SDK start, and the user id passed is the
        // advertiser id read for the main activity.
        assertEquals("app-key", IronSource.appKey);
        assertEquals(IronSource.getAdvertiserId(main.get()), IronSource.userId);
    }

    @Test
    public void interstitialLoadsShowsAndClosesCompleted() {
        MkIronSourcePlugin interstitial = plugin("app-key", true, false);
        interstitial.requestFullScreenAd();
        TestApps.waitForSdkStart();
        assertEquals(Collections.singletonList("interstitial loaded"), takeEvents());
        assertTrue(interstitial.isAdLoaded());
        assertTrue(interstitial.showInterstitialOrRewardAd());
        // The interstitial opens and then closes COMPLETED, and afterwards it is no longer loaded
        // because nothing loads it again.
        assertEquals(Arrays.asList("interstitial opened", "interstitial closed COMPLETED"), takeEvents());
        assertFalse(interstitial.isAdLoaded());
    }

    @Test
    public void rewardedClosesCompletedWithTheRewardAndSkippedWithout() {
        MkIronSourcePlugin rewarded = plugin("app-key", true, true);
        rewarded.requestFullScreenAd();
        TestApps.waitForSdkStart();
        assertEquals(Collections.singletonList("rewarded loaded"), takeEvents());
        assertTrue(rewarded.showInterstitialOrRewardAd());
        // A "rewarded loaded" follows each rewarded close, so the plugin starts a new load by
        // itself and the second show below succeeds without another request.
        assertEquals(Arrays.asList("rewarded opened", "rewarded closed COMPLETED", "rewarded loaded"), takeEvents());
        // With the reward switched off, the same show closes SKIPPED, so the close type depends on
        // whether a reward was granted.
        IronSource.grantReward = false;
        assertTrue(rewarded.showInterstitialOrRewardAd());
        assertEquals(Arrays.asList("rewarded opened", "rewarded closed SKIPPED", "rewarded loaded"), takeEvents());
    }

    @Test
    public void emptyAppKeyThrowsAndNoFillReachesFailedToLoad() {
        // The empty key is rejected synchronously inside requestFullScreenAd, so the exception
        // reaches this caller with the exact message checked below.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> plugin("", true, false).requestFullScreenAd());
        assertEquals("IronSource SDK need app key to initialize", thrown.getMessage());
        // Even with fill off, the banner still reports before, and then "failed" followed by the
        // reason text.
        IronSource.fill = false;
        plugin("app-key", false, false).requestBannerAd();
        TestApps.waitForSdkStart();
        assertEquals(Arrays.asList("banner before", "banner failed no fill"), takeEvents());

        // With no rewarded video, a rewarded plugin shows nothing, not a ready interstitial.
        IronSource.fill = true;
        // The SDK already started for the banner above, so this load needs no wait; its result
        // arrives when takeEvents idles the looper.
        plugin("app-key", true, false).requestFullScreenAd();
        assertEquals(Collections.singletonList("interstitial loaded"), takeEvents());
        assertFalse(plugin("app-key", true, true).showInterstitialOrRewardAd());
    }

    @Test
    public void sdkStartsOnceForWaitingPluginsAfterChildDirectedMetadata() {
        // Set before any request, so the metadata is in place by the time the SDK starts.
        AdDFF.getInstance().setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        plugin("app-key", false, false).requestBannerAd();
        plugin("app-key", true, false).requestFullScreenAd();
        plugin("app-key", true, true).requestFullScreenAd();
        // All three requests are still waiting, because nothing has reached IronSource's start
        // yet, which leaves appKey null.
        assertNull(IronSource.appKey);
        TestApps.waitForSdkStart();
        // Three waiting plugins lead to a single init call.
        assertEquals(1, IronSource.initCalls);
        List<String> loaded = takeEvents();
        // containsAll is used instead of equals because the test does not fix the order of the
        // three loads; the list itself serves as the failure message.
        assertTrue(loaded.toString(), loaded.containsAll(Arrays.asList("banner loaded", "interstitial loaded", "rewarded loaded")));
        // A child-directed value of true sets both is_child_directed and do_not_sell to "true",
        // and both keys were already present before init.
        assertEquals(Map.of("is_child_directed", "true", "do_not_sell", "true"), IronSource.metaData);
        assertEquals(IronSource.metaData.keySet(), IronSource.metaDataBeforeInit);
    }

    @Test
    public void pauseAndResumeReachIronSourceForTheMainActivityOnly() {
        // Only the initializer singleton is created here; no plugin is set up and no SDK start is
        // awaited.
        MkIronSourceSdkInitializer.getInstance();
        // OtherActivity runs a full lifecycle, with two pauses and a resume, yet IronSource
        // records none of it; only main's single pause and resume on the next line are recorded.
        Robolectric.buildActivity(TestApps.OtherActivity.class).setup().pause().resume().pause().stop().destroy();
        main.pause().resume();
        List<Activity> mainOnly = Collections.singletonList(main.get());
        assertEquals(mainOnly, IronSource.paused);
        assertEquals(mainOnly, IronSource.resumed);
    }
}
