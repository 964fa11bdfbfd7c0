package com.common.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.callback.MkAdPluginListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app's part in tests: a launcher activity for the package, and waiting out the SDK starts.
 */
public final class TestApps {

    public static class MainActivity extends Activity {
    }

    public static class OtherActivity extends Activity {
    }

    /** Records a plugin's callbacks in order; some come from pool threads. */
    public static class Events extends CopyOnWriteArrayList<String> implements MkAdPluginListener {
        @Override public void onAdPluginBeforeToLoad() { add("before"); }
        @Override public void onAdPluginLoaded() { add("loaded"); }
        @Override public void onAdPluginFailedToLoad(String error) { add("failed " + error); }
        @Override public void onAdPluginOpened() { add("opened"); }
        @Override public void onAdPluginClosed(AdCloseType type) { add("closed " + type); }
        @Override public void onAdPluginClicked() { add("clicked"); }

        /** Runs what is posted to the main looper, then hands over and forgets what came. */
        public List<String> take() {
            idleFor(0);
            List<String> taken = new ArrayList<>(this);
            clear();
            return taken;
        }
    }

    /** Declares MainActivity as the package's launcher, the way an app's manifest does. */
    public static void declareLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, MainActivity.class);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Declares the launcher and starts it, so that it is the main activity. */
    public static ActivityController<MainActivity> startMainActivity() {
        declareLauncher();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Idles the main looper for the given time, so that work posted from pool threads runs. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK initializers sleep 2 s on a pool thread before they start the SDK. */
    public static void waitForSdkStart() {
        idleFor(2600);
    }
}
