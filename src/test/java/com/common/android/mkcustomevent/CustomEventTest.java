/*
 * Tests the Google Mobile Ads custom-event adapters that load ads through the AppLovin and
 * Mintegral plugins. A Host records, as strings in one list, what an adapter reports to the load
 * callback and to the ad's event callbacks. Setup resets both SDK doubles, both initializers'
 * static started flags and the Mintegral manager singleton, then starts the main activity whose
 * Activity is used for showing. The cases cover banner, interstitial and rewarded loads and shows,
 * the codes and domains of failed loads, and parsing the Mintegral JSON server parameter into an
 * AdUnitConfig.
 */
package com.common.android.mkcustomevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxTestSwitches;
import com.common.android.TestApps;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkapplovinadapter.MkApplovinAdSdkInitializer;
import com.common.android.mkmintegralplugin.MBridgeSDKManager;
import com.common.android.mkmintegralplugin.MkMintegralSdkInitializer;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.mbridge.msdk.MBridgeStart;
import com.mbridge.msdk.out.MBBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CustomEventTest {

    /** Google Mobile Ads' side of a custom event: the load callback and the ad's callbacks. */
    static class Host<A> implements MediationAdLoadCallback<A, Object>, MediationBannerAdCallback,
            MediationInterstitialAdCallback, MediationRewardedAdCallback {
        /**
         * Tests compare the order of entries, so each callback appends one tagged string.
         */
        final List<String> events = new ArrayList<>();
        /**
         * The ad handed to onSuccess; tests later call showAd or getView on it.
         */
        A ad;

        /**
         * Returns itself as the ad's event callback, which is how the later callbacks reach the
         * same list.
         */
        @Override public Object onSuccess(A ad) { this.ad = ad; events.add("success"); return this; }
        @Override public void onFailure(AdError e) { events.add("failure " + e.getCode() + " " + e.getDomain() + " " + e.getMessage()); }
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdLeftApplication() { events.add("left"); }
        @Override public void onAdFailedToShow(AdError e) { events.add("failedToShow " + e.getCode()); }
        @Override public void onUserEarnedReward(RewardItem item) { events.add("reward " + item.getType() + " x" + item.getAmount()); }
        @Override public void reportAdClicked() { events.add("clicked"); }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        MaxTestSwitches.reset();
        MBridgeStart.reset();
        MkApplovinAdSdkInitializer.destory();
        MkMintegralSdkInitializer.destory();
        // Both initializers keep a private static sdkInited flag; clearing it forces a fresh start
        // in each test.
        for (Class<?> initializer : List.of(MkApplovinAdSdkInitializer.class, MkMintegralSdkInitializer.class)) {
            Field inited = initializer.getDeclaredField("sdkInited");
            inited.setAccessible(true);
            inited.set(null, false);
        }
        // Drops the MBridgeSDKManager singleton so the Mintegral SDK is set up anew.
        Field manager = MBridgeSDKManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        activity = TestApps.startMainActivity().get();
    }

    /**
     * The adapters read their ad unit id or JSON config from the "parameter" key.
     */
    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <A, C> MediationAdLoadCallback<A, C> as(Host<A> host) {
        return (MediationAdLoadCallback) host;
    }

    @Test
    public void applovinBannerInterstitialAndRewarded() {
        ApplovinCustomEvent adapter = new ApplovinCustomEvent();
        Host<MediationBannerAd> banner = new Host<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(parameter("banner-unit")), as(banner));
        // Only the first load waits for the SDK start; the later ones just idle the looper.
        TestApps.waitForSdkStart();
        assertEquals(List.of("success"), banner.events);
        assertTrue(banner.ad.getView() instanceof MaxAdView);

        Host<MediationInterstitialAd> interstitial = new Host<>();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(parameter("inter-unit")), as(interstitial));
        TestApps.idleFor(0);
        interstitial.ad.showAd(activity);
        TestApps.idleFor(0);
        ((MkAdPluginListener) interstitial.ad).onAdPluginClicked();
        assertEquals(List.of("success", "opened", "closed", "clicked", "left"), interstitial.events);

        Host<MediationRewardedAd> rewarded = new Host<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(parameter("reward-unit")), as(rewarded));
        TestApps.idleFor(0);
        // Showing with the application context instead of an Activity is expected to fail with
        // code 103 without using up the ad, since the next show succeeds.
        rewarded.ad.showAd(RuntimeEnvironment.getApplication());
        rewarded.ad.showAd(activity);
        TestApps.idleFor(0);
        // The reward entry shows type "rewardType" and amount 1.
        assertEquals(List.of("success", "failedToShow 103", "opened", "reward rewardType x1", "closed"), rewarded.events);

        // With no reward granted, the rewarded flow reports open and close but no reward.
        MaxTestSwitches.rewardGranted = false;
        Host<MediationRewardedAd> skipped = new Host<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(parameter("skip-unit")), as(skipped));
        TestApps.idleFor(0);
        skipped.ad.showAd(activity);
        TestApps.idleFor(0);
        assertEquals(List.of("success", "opened", "closed"), skipped.events);
    }

    @Test
    public void applovinLoadErrors() {
        ApplovinCustomEvent adapter = new ApplovinCustomEvent();
        Host<MediationBannerAd> empty = new Host<>();
        // An empty unit id fails at once, before any SDK start, with code 101 in the custom-event
        // domain.
        adapter.loadBannerAd(new MediationBannerAdConfiguration(parameter("")), as(empty));
        assertEquals(List.of("failure 101 " + ApplovinCustomEventError.CUSTOM_EVENT_ERROR_DOMAIN + " Ad unit id is empty"), empty.events);

        MaxTestSwitches.fill = false;
        Host<MediationBannerAd> banner = new Host<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(parameter("banner-unit")), as(banner));
        Host<MediationInterstitialAd> interstitial = new Host<>();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(parameter("inter-unit")), as(interstitial));
        Host<MediationRewardedAd> rewarded = new Host<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(parameter("reward-unit")), as(rewarded));
        TestApps.waitForSdkStart();
        // No-fill banner and interstitial loads come through as code 0 with message UNKNOWN in the
        // sample SDK domain.
        String unknown = "failure 0 " + ApplovinCustomEventError.SAMPLE_SDK_DOMAIN + " UNKNOWN";
        assertEquals(List.of(unknown), banner.events);
        assertEquals(List.of(unknown), interstitial.events);
        // A rewarded no-fill maps to -1 in the custom-event domain instead.
        assertEquals(List.of("failure -1 " + ApplovinCustomEventError.CUSTOM_EVENT_ERROR_DOMAIN + " Rewarded: no fill"), rewarded.events);
    }

    @Test
    public void mintegralBannerFromServerParameter() {
        Host<MediationBannerAd> banner = new Host<>();
        // The server parameter is a JSON object with appId, appKey, unitId and placementId.
        new MintegralCustomEvent().loadBannerAd(new MediationBannerAdConfiguration(parameter(
                "{\"appId\":\"id1\",\"appKey\":\"key1\",\"unitId\":\"unit1\",\"placementId\":\"place1\"}")), as(banner));
        TestApps.waitForSdkStart();
        assertEquals(List.of("success"), banner.events);
        assertTrue(banner.ad.getView() instanceof MBBannerView);

        AdUnitConfig config = MintegralServerParameter.parseFromServerParameter(
                "{\"appId\":\"id1\",\"appKey\":\"key1\",\"unitId\":\"unit1\"}");
        // appId and appKey are joined with a hyphen, so id1 and key1 give "id1-key1". unitId
        // becomes the ad slot, and with no placementId the ad unit is null.
        assertEquals("id1-key1", config.getAppId());
        assertEquals("unit1", config.getAdSlot());
        assertNull(config.getAdUnit());
        // Parsing gives null for a plain string, a JSON array, or an object missing appKey or
        // unitId.
        assertNull(MintegralServerParameter.parseFromServerParameter("unit1"));
        assertNull(MintegralServerParameter.parseFromServerParameter("[\"id1\"]"));
        assertNull(MintegralServerParameter.parseFromServerParameter("{\"appId\":\"id1\",\"unitId\":\"unit1\"}"));
        assertNull(MintegralServerParameter.parseFromServerParameter("{\"appId\":\"id1\",\"appKey\":\"key1\"}"));
    }
}
