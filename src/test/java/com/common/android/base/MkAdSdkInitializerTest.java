/*
 * Tests how MkAdSdkInitializer holds SDKInitializeListener objects while its SDK starts and tells
 * them the outcome. Static status queries keyed by SDK name show the state after each start, fail
 * and success step. A failure notifies the listeners but keeps them queued for another attempt. A
 * success notifies them and empties the queue, so a repeated success reaches nobody.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkAdSdkInitializerTest {

    /**
     * Only the name changes; the static status checks below use "Queue" as their key.
     */
    static class Initializer extends AppStartTest.CountingInitializer {
        @Override public String getSDKName() { return "Queue"; }
    }

    static class Recorder implements SDKInitializeListener {
        final List<String> calls = new ArrayList<>();
        @Override public void onSDKInitializing() { calls.add("initializing"); }
        @Override public void onSDKInitSuccess() { calls.add("success"); }
        @Override public void onSDKInitError(String error) { calls.add("error:" + error); }
    }

    @Test
    public void waitingListenersHearFailureThenSuccessOnce() {
        Initializer initializer = new Initializer();
        Recorder listener = new Recorder();
        initializer.cacheSDKInitializeListeners(listener);
        // Caching the same listener twice keeps a single entry.
        initializer.cacheSDKInitializeListeners(listener);
        assertEquals(1, initializer.mSDKInitializeListeners.size());

        initializer.doSDKInitializeStart("Queue");
        assertTrue(MkAdSdkInitializer.isSdkInitializing("Queue"));
        // A failure ends the initializing state and passes its text to the listener, recorded as
        // "error:timeout".
        initializer.doSDKInitializeFail("Queue", "timeout");
        assertEquals(List.of("error:timeout"), listener.calls);
        assertFalse(MkAdSdkInitializer.isSdkInitializing("Queue"));
        assertEquals(1, initializer.mSDKInitializeListeners.size());

        initializer.doSDKInitializeStart("Queue");
        initializer.doSDKInitializeSuccess("Queue");
        assertTrue(MkAdSdkInitializer.isSdkInitialized("Queue"));
        // Success empties the queue, so the second success call below reaches no listener and
        // "success" is recorded once.
        assertTrue(initializer.mSDKInitializeListeners.isEmpty());
        initializer.doSDKInitializeSuccess("Queue");
        assertEquals(List.of("error:timeout", "success"), listener.calls);
    }
}
