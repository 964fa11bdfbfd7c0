/*
 * Tests the Amazon APS path driven through AmzApsUtil. Init and create-loader actions arrive at
 * handleExtraWork as Bundles, and bids are requested with loadAd. The checks cover the
 * registration settings applied at init, the ad size each loader type asks for on phone and tablet
 * screens, and the deprecated MkAmazonPlugin starting APS during the SDK start step.
 * AdRegistration is reset and the main activity started before each test.
 */
package com.common.android.mkamazonplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.common.android.TestApps;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.amz.AmzApsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkAmazonPluginTest {

    @Before
    public void setUp() {
        AdRegistration.reset();
        TestApps.startMainActivity();
    }

    /**
     * Packs one action, one string extra and an ad type, the shape handleExtraWork reads.
     */
    private static void handle(int action, String key, String value, int adType) {
        Bundle extras = new Bundle();
        extras.putInt("ACTION", action);
        extras.putString(key, value);
        extras.putInt("AD_TYPE", adType);
        AmzApsUtil.getMediationSDKInitUtil().handleExtraWork(extras);
    }

    /** Starts APS, creates a loader per slot and type, and bids on each slot: slot -> size asked. */
    private static Map<String, DTBAdSize> bids(String[] slots, int[] types) {
        // APS is initialised before any loader is created, so every bid in this helper runs
        // against a started SDK.
        handle(AmzApsUtil.ACTION_INIT_SDK, "APP_ID", "aps-app", 0);
        Map<String, DTBAdSize> asked = new HashMap<>();
        for (int i = 0; i < slots.length; i++) {
            handle(AmzApsUtil.ACTION_CREATE_LOADER, "AD_SLOT", slots[i], types[i]);
            // Copied into a local because the lambda cannot capture the changing loop index.
            String slot = slots[i];
            // Records the first size of each slot's bid response; a slot that gets no callback
            // stays out of the map.
            AmzApsUtil.loadAd(slot, (key, value) -> asked.put(slot, ((DTBAdResponse) value).getSizes().get(0)));
        }
        // Runs pending main-looper work so the bid callbacks have fired before the map is
        // returned.
        TestApps.idleFor(0);
        return asked;
    }

    @Test
    public void initRegistersAppIdAndSettings() {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The debuggable flag, synced into AppUtils, is expected to turn on APS test mode and
        // logging at init.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppUtils.syncIsDebug(RuntimeEnvironment.getApplication());
        handle(AmzApsUtil.ACTION_INIT_SDK, "APP_ID", "aps-app", 0);
        assertEquals("aps-app", AdRegistration.getAppId());
        assertSame(DTBAdNetwork.MAX, AdRegistration.getAdNetworkInfo().getAdNetwork());
        assertArrayEquals(new String[]{"1.0", "2.0", "3.0"}, AdRegistration.getMRAIDSupportedVersions());
        assertSame(MRAIDPolicy.CUSTOM, AdRegistration.getMRAIDPolicy());
        assertTrue(AdRegistration.isTestMode());
        assertTrue(AdRegistration.isLoggingEnabled());
    }

    @Test
    public void loadersAreCreatedByType() {
        // Type 11 asks 320x50, 12 an interstitial size and 13 a 320x480 video size. The empty slot
        // and type 14 yield no bid, leaving three entries.
        Map<String, DTBAdSize> asked = bids(new String[]{"b11", "i12", "v13", "", "x14"}, new int[]{11, 12, 13, 11, 14});
        assertEquals(3, asked.size());
        assertEquals(320, asked.get("b11").getWidth());
        assertEquals(50, asked.get("b11").getHeight());
        assertTrue(asked.get("i12") instanceof DTBAdSize.DTBInterstitialAdSize);
        assertTrue(asked.get("v13") instanceof DTBAdSize.DTBVideo);
        assertEquals(320, asked.get("v13").getWidth());
        assertEquals(480, asked.get("v13").getHeight());
        // The video size carries the slot id it was created with.
        assertEquals("v13", asked.get("v13").getSlotUUID());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletBannerAsksLeaderboard() {
        DTBAdSize size = bids(new String[]{"tablet-b11"}, new int[]{11}).get("tablet-b11");
        assertEquals(728, size.getWidth());
        assertEquals(90, size.getHeight());
    }

    @Test
    public void deprecatedPluginStartsAps() throws Exception {
        // sdkInited is private static, so it is cleared by reflection to make requestBannerAd
        // start APS again.
        MkAmazonSdkInitializer.destory();
        Field inited = MkAmazonSdkInitializer.class.getDeclaredField("sdkInited");
        inited.setAccessible(true);
        inited.set(null, false);
        MkAmazonPlugin plugin = new MkAmazonPlugin();
        // The first argument is the app id that is later registered with APS.
        plugin.setup(new AdUnitConfig("aps-app-id", "unit", null, null), null);
        plugin.requestBannerAd();
        // Starting is deferred: no app id is registered until the SDK start step runs.
        assertNull(AdRegistration.getAppId());
        TestApps.waitForSdkStart();
        // The initializer reports under the name "Amazon-Aps".
        assertTrue(MkAdSdkInitializer.isSdkInitialized("Amazon-Aps"));
        assertEquals("aps-app-id", AdRegistration.getAppId());
    }
}
