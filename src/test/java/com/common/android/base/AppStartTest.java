/*
 * Robolectric tests on BaseApplication covering three things. CustomActivityManager is expected to
 * track the started activities and the main and top activity, and to pass only the main activity's
 * resume and pause to an MkAdSdkInitializer subclass. Manifest meta-data booleans are expected to
 * switch the ads, analytics and crash SDK flags. Of two extra bundles added for one class, the
 * first is expected to be kept. The manager is a process-wide singleton, so its activity count is
 * checked against a value read at the start.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.common.android.TestApps;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CustomActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppStartTest {

    /** Counts the lifecycle calls that MkAdSdkInitializer forwards for the main activity. */
    static class CountingInitializer extends MkAdSdkInitializer {
        /**
         * Incremented by the forwarded onResume. The test expects it to reach 1 after the main
         * activity starts, even though this initializer is only constructed and never handed to
         * the manager.
         */
        int resumed;
        int paused;

        @Override public void onResume() { resumed++; }
        @Override public void onPause() { paused++; }
        /**
         * No-op overrides so the counter does no SDK work; only the two lifecycle hooks are
         * recorded.
         */
        @Override public void onPreCreated() { }
        @Override public void startWaitingAdMediationSDKInit() { }
        @Override public void endWaitingAdMediationSDKInit() { }
        @Override public String getSDKName() { return "Counting"; }
    }

    @Test
    public void activitiesAreTrackedAndMainLifecycleForwarded() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), manager.getApplication());
        CountingInitializer initializer = new CountingInitializer();
        // Read before anything starts because other activities may already be counted; later
        // checks add to this base.
        int started = manager.getActivityCounter();
        ActivityController<TestApps.MainActivity> main = TestApps.startMainActivity();
        assertSame(main.get(), manager.getMainActivity());
        assertSame(main.get(), manager.getTopActivity());
        assertTrue(manager.isMainActivity(main.get()));
        assertEquals(1, initializer.resumed);

        // Main is paused before the second activity starts. The other activity then becomes the
        // top activity while main stays the main activity, and this pause is the one the
        // initializer sees.
        main.pause();
        ActivityController<TestApps.OtherActivity> other = Robolectric.buildActivity(TestApps.OtherActivity.class).setup();
        assertSame(other.get(), manager.getTopActivity());
        assertSame(main.get(), manager.getMainActivity());
        assertFalse(manager.isMainActivity(other.get()));
        // Both activities are counted while main is only paused.
        assertEquals(started + 2, manager.getActivityCounter());
        other.pause().stop();
        // Stopping the other activity takes the count down by one. The counter therefore follows
        // stopped activities, not paused ones.
        assertEquals(started + 1, manager.getActivityCounter());
        // The second activity's lifecycle is not forwarded: resumed stays 1, and the single pause
        // is main's.
        assertEquals(1, initializer.resumed);
        assertEquals(1, initializer.paused);
    }

    @Test
    public void metaDataSwitches() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // Replaces the app's meta-data with this Bundle. Later puts into the same Bundle are
        // expected to change the flags, so the flags must be read on each call rather than cached.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // With no keys: ads off, analytics on, crash reporting off.
        assertFalse(app.isEnableAdsSDK());
        assertTrue(app.isEnableAnalyticsSDK());
        assertFalse(app.isEnableCrashlyticsSDK());

        meta.putBoolean("mk_ads_sdk_enabled", true);
        // This key deactivates analytics, so setting it true turns the analytics flag off.
        meta.putBoolean("firebase_analytics_collection_deactivated", true);
        meta.putBoolean("firebase_crashlytics_collection_enabled", true);
        assertTrue(app.isEnableAdsSDK());
        assertFalse(app.isEnableAnalyticsSDK());
        assertTrue(app.isEnableCrashlyticsSDK());
    }

    @Test
    public void firstNetworkExtraBundleWins() {
        Bundle first = new Bundle();
        BaseApplication.addNetworkExtraBundle(AppStartTest.class, first);
        // A second add for the same class is ignored and leaves the first bundle in the map.
        BaseApplication.addNetworkExtraBundle(AppStartTest.class, new Bundle());
        assertSame(first, BaseApplication.getAdNetworkExtraBundles().get(AppStartTest.class));
    }
}
