// Stand-in for the Mintegral SDK's own start (an ad service, not rebuilt here); it also holds the
// test switches and the main-looper posting shared by the other Mintegral stand-ins.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public final class MBridgeStart {

    public interface Listener {
        void onStartSuccess();

        void onStartFailure(String reason);
    }

    /** Test switches: whether loads fill (else "no fill"); whether a shown video plays to its end;
     *  whether a start fails as with no network. */
    public static boolean fill = true;
    public static boolean startFails;
    public static boolean completeView = true;
    private static volatile boolean started;

    private MBridgeStart() {
    }

    public static void reset() {
        fill = true;
        completeView = true;
        startFails = false;
        started = false;
    }

    /** Succeeds for a context and a non-empty app id and key; debug logs the start and its settings. */
    public static void start(Context context, String appId, String appKey, boolean debug,
                             Map<String, String> settings, Listener listener) {
        if (debug) {
            Log.d("MBridgeStart", "start " + appId + " settings " + settings);
        }
        post(() -> {
            if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                listener.onStartFailure("a context, an app id and an app key are needed");
            } else if (startFails) {
                listener.onStartFailure("no network");
            } else {
                started = true;
                listener.onStartSuccess();
            }
        });
    }

    /** Why a load for this unit cannot fill, or null when it fills. */
    public static String loadError(String unitId) {
        if (!started) {
            return "SDK not started";
        }
        if (TextUtils.isEmpty(unitId)) {
            return "empty unit id";
        }
        return fill ? null : "no fill";
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
