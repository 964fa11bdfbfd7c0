/*
 * Watches the main thread for hangs with an ANRWatchDog and sends what it catches to Firebase
 * Crashlytics, all driven through the static ReporterListener that initReporter registers on
 * BaseApplication. initReporter must run before BaseApplication.initAnrWatchDog, because that call
 * only forwards to a listener already set; the listener then builds and starts the watchdog once.
 * Until keepRunningAnrWatchDog is called, hangs are only cached in mAnrErrorsList. Passing true
 * makes the next hang flush the cache as one merged report, passing false makes later hangs be
 * dropped, and OnReleaseAnrWatchDog interrupts the watchdog and empties the cache.
 */
package com.common.android.base;

import android.app.Application;

import com.common.android.base.application.BaseApplication;
import com.common.android.utils.TLog;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MkAnrReporter {
    private final static String TAG = "MkAnrReporter";

    /**
     * Null until the first OnInitReporterSDKs call and again after shutdownAnrWatchDog;
     * initAnrWatchDog builds a new watchdog only while this is null.
     */
    private ANRWatchDog mAnrWatchDog;

    /**
     * Set once the watchdog has been started and never reset, not even by shutdownAnrWatchDog.
     */
    private boolean bInited = false;

    // 0: not initialized; 1: initializing; 2:intialized
    private int mInitializeState = InitState.NOT_INITIALIZED.ordinal();

    private static MkAnrReporter instance;

    /**
     * Filled from the watchdog listener while the running state is -1, and cleared by a flush or
     * by shutdownAnrWatchDog.
     */
    private CopyOnWriteArrayList<ANRError> mAnrErrorsList = new CopyOnWriteArrayList<>();

    // -1: not start yet; 0:no running; 1:keep running
    private int mAnrWatchDogRunningState = -1;

    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * creating an instance.
     */
    public static MkAnrReporter getInstance() {
        if (instance == null) {
            synchronized (MkAnrReporter.class) {
                if (instance == null) {
                    instance = new MkAnrReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Only registers callbacks, and nothing starts here. A later call replaces the listener with
     * an equivalent one bound to the same instance.
     */
    public void initReporter() {
        BaseApplication.setReporterListener(new BaseApplication.ReporterListener() {
            @Override
            public void OnInitReporterSDKs(Application app) {
                // These ordinals are what OnInitState hands back: 0 before, 1 while the watchdog
                // is being built, 2 after.
                mInitializeState = InitState.INITIALIZING.ordinal();
                TLog.d(TAG, "initReporterSDKs: AnrWatchDog & ACRA SDK");
                initAnrWatchDog();

                bInited = true;
                mInitializeState = InitState.INITIALIZED.ordinal();
            }

            @Override
            public void OnKeepRunningAnrWatchDog(boolean bRun) {
                // Leaving -1 ends caching: 1 reports each hang, 0 makes the listener ignore them.
                mAnrWatchDogRunningState = bRun ? 1 : 0;
            }

            @Override
            public void OnReleaseAnrWatchDog() {
                shutdownAnrWatchDog();
            }

            @Override
            public int OnInitState() {
                return mInitializeState;
            }
        });
    }

    /**
     * Skips hangs while a debugger is attached and keeps only the main thread's stack in each
     * ANRError.
     */
    private void initAnrWatchDog() {
        if (mAnrWatchDog == null) {
            mAnrWatchDog = new ANRWatchDog().setIgnoreDebugger(true).setReportMainThreadOnly()
                    .setANRListener(e -> {
                                // Still caching. The sixth cached hang shuts the watchdog down,
                                // and that also clears the cache, so those six are never reported.
                                if (mAnrWatchDogRunningState == -1) {
                                    mAnrErrorsList.add(e);
                                    if (mAnrErrorsList.size() > 5) {
                                        shutdownAnrWatchDog();
                                    }
                                } else if (mAnrWatchDogRunningState == 1) {
                                    // The cached errors plus the current one go out as a single
                                    // RuntimeException, and the cache is then emptied. Example: 2
                                    // cached and 1 new give 3 stacks joined by 2 "---" separators.
                                    if (mAnrErrorsList.size() > 0) {
                                        // merge the cached errors into a single report
                                        mAnrErrorsList.add(e);
                                        List<StackTraceElement> allStackTraceElements = new ArrayList<>();
                                        int anrErrorSize = mAnrErrorsList.size();
                                        TLog.d(TAG, "ANRWatchDog:mAnrErrorsList.size()==" + anrErrorSize);
                                        for (int stackIndex = 0; stackIndex < anrErrorSize; stackIndex++) {
                                            final ANRError anrError = mAnrErrorsList.get(stackIndex);
                                            // Only the cause's stack is used; an entry without a
                                            // cause adds no frames but still gets a separator
                                            // after it.
                                            if (anrError != null && anrError.getCause() != null) {
                                                allStackTraceElements.addAll(Arrays.asList(anrError.getCause().getStackTrace()));
                                            }

                                            if (stackIndex != mAnrErrorsList.size() - 1) { // do not need to add line for Last Element
                                                // A fake frame with line -1 marks the boundary
                                                // between two hangs in the merged trace.
                                                StackTraceElement line = new StackTraceElement("---", "---", "---", -1);
                                                allStackTraceElements.add(line);
                                            }
                                        }
                                        RuntimeException cacheAnrError = new RuntimeException("SSC Cached ANR Errors");
                                        cacheAnrError.setStackTrace(allStackTraceElements.toArray(new StackTraceElement[0]));
                                        reportException(cacheAnrError);
                                        mAnrErrorsList.clear();
                                    } else {
                                        // Nothing cached, so the cause is reported on its own.
                                        reportException(e.getCause());
                                    }
                                }
                            }
                    );
            mAnrWatchDog.start();
        }
    }

    private void reportException(Throwable th) {
        TLog.d(TAG, "reportException...");
        FirebaseCrashlytics.getInstance().recordException(th);
    }

    /**
     * The cache is cleared only when a watchdog existed; a repeated call just logs.
     */
    private void shutdownAnrWatchDog() {
        TLog.d(TAG, "releaseAnrWatchDog...");
        if (mAnrWatchDog != null) {
            mAnrWatchDog.interrupt();
            mAnrWatchDog = null;
            mAnrErrorsList.clear();
        }
    }

    /**
     * Its ordinals are the 0/1/2 values reported through OnInitState.
     */
    public enum InitState {
        NOT_INITIALIZED,
        INITIALIZING,
        INITIALIZED
    }

    public boolean isInitialized() {
        return bInited;
    }
}
