/*
 * Tests that MkAnrReporter caches the ANRs found by the watchdog and later sends them to
 * Crashlytics as one merged throwable. The reporter singleton is reset by reflection, and the
 * watchdog state codes are checked as the reporter and then the watchdog start. The main looper is
 * then held so the watchdog detects an ANR. The first ANR only fills the cache. After
 * keepRunningAnrWatchDog(true), a later one sends the cache and empties it.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.android.TestApps;
import com.common.android.base.application.BaseApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkAnrReporterTest {

    /** Leaves the main looper unidled (an ANR after 5 s) until the condition holds. */
    private static void blockMainUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for at most 15 s, about three 5 s ANR windows; the closing assert
        // makes a timeout fail the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void anrsAreCachedThenReportedMerged() throws Exception {
        // A fresh reporter, as at the start of an app.
        BaseApplication.releaseAnrWatchDog();
        // Clears the private static singleton so getInstance builds a fresh reporter.
        Field instance = MkAnrReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BaseApplication.setReporterListener(null);
        // State codes expected: -1 before a reporter exists, 0 once it is initialised, 2 after the
        // watchdog starts.
        assertEquals(-1, BaseApplication.checkWatchDogState());
        MkAnrReporter reporter = MkAnrReporter.getInstance();
        reporter.initReporter();
        assertEquals(0, BaseApplication.checkWatchDogState());
        BaseApplication.initAnrWatchDog(RuntimeEnvironment.getApplication());
        assertEquals(2, BaseApplication.checkWatchDogState());
        assertTrue(reporter.isInitialized());
        // Drops records left from earlier work so the size checks count only this test's report.
        FirebaseCrashlytics.recorded.clear();

        Field cacheField = MkAnrReporter.class.getDeclaredField("mAnrErrorsList");
        cacheField.setAccessible(true);
        List<?> cache = (List<?>) cacheField.get(reporter);
        blockMainUntil(() -> cache.size() == 1);
        assertTrue(FirebaseCrashlytics.recorded.isEmpty());
        // Idling the main looper ends the first blocked stretch before the watchdog is told to
        // keep running.
        TestApps.idleFor(100);

        BaseApplication.keepRunningAnrWatchDog(true);
        // Once reported, the cache is emptied, so later ANRs do not send it again.
        blockMainUntil(() -> FirebaseCrashlytics.recorded.size() == 1 && cache.isEmpty());
        Throwable report = FirebaseCrashlytics.recorded.get(0);
        assertEquals("SSC Cached ANR Errors", report.getMessage());
        // Exactly one frame with class name "---" is expected in the merged stack trace of the
        // single cached ANR.
        assertEquals(1, Arrays.stream(report.getStackTrace())
                .filter(e -> e.getClassName().equals("---")).count());
        // Stops the watchdog so it does not keep running after the test.
        BaseApplication.releaseAnrWatchDog();
    }
}
