/*
 * Singleton that starts the Mintegral SDK, tracks its start state, and keeps rewarded video
 * handlers by placement id. initialize moves the state from not started to starting and hands the
 * start to MBridgeStart. Callers that arrive in the meantime wait in pendingListeners, and
 * finishInitialize records success or failure and calls each waiting listener once. A failed start
 * lets a later initialize try again. createRewardVideoHandler fills rewardVideoHandlers, and
 * releaseRewardVideoHandler empties it one placement id at a time.
 */
package com.common.android.mkmintegralplugin;

import android.app.Activity;
import android.content.Context;

import com.common.android.utils.TLog;
import com.mbridge.msdk.MBridgeStart;
import com.mbridge.msdk.out.MBRewardVideoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the Mintegral SDK once, keeps its start state, and keeps the rewarded video handlers by
 * placement id until they are released. Called on the main thread.
 */
public class MBridgeSDKManager {

    private static final String TAG = "MBridgeSDKManager";
    private static MBridgeSDKManager instance;

    public enum MBridgeSDKInitializeState {
        SDK_STATE_NOT_INITIALIZE,
        SDK_STATE_INITIALIZING,
        SDK_STATE_INITIALIZE_SUCCESS,
        SDK_STATE_INITIALIZE_FAILURE
    }

    public interface MBridgeSDKInitializeListener {
        void onInitializeSuccess(String appKey, String appId);

        void onInitializeFailure(String message);
    }

    /**
     * volatile, so a read on another thread sees the latest state set by finishInitialize.
     */
    private volatile MBridgeSDKInitializeState currentState = MBridgeSDKInitializeState.SDK_STATE_NOT_INITIALIZE;
    private final List<MBridgeSDKInitializeListener> pendingListeners = new ArrayList<>();
    /**
     * Package-private, so other classes in this package can read the handlers; the keys are
     * placement ids, not unit ids.
     */
    final Map<String, MBRewardVideoHandler> rewardVideoHandlers = new HashMap<>();

    /**
     * synchronized, so two first callers cannot create two instances.
     */
    public static synchronized MBridgeSDKManager getInstance() {
        if (instance == null) {
            instance = new MBridgeSDKManager();
        }
        return instance;
    }

    public MBridgeSDKInitializeState getCurrentState() {
        return currentState;
    }

    /**
     * Reports success at once when the SDK has already started; a call while it is starting waits
     * for that start. Otherwise (not started or failed) it starts the SDK again.
     */
    public void initialize(Context context, String appKey, String appId, boolean debug,
                           Map<String, String> settings, MBridgeSDKInitializeListener listener) {
        if (currentState == MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS) {
            if (listener != null) {
                listener.onInitializeSuccess(appKey, appId);
            }
            return;
        }
        // The listener joins the queue before the starting check, so a caller that arrives during
        // a start is told when that start ends.
        if (listener != null) {
            pendingListeners.add(listener);
        }
        if (currentState == MBridgeSDKInitializeState.SDK_STATE_INITIALIZING) {
            return;
        }
        currentState = MBridgeSDKInitializeState.SDK_STATE_INITIALIZING;
        // MBridgeStart takes appId before appKey, the reverse of this method's parameter order.
        MBridgeStart.start(context, appId, appKey, debug, settings, new MBridgeStart.Listener() {
            @Override
            public void onStartSuccess() {
                finishInitialize(MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS, appKey, appId, null);
            }

            @Override
            public void onStartFailure(String reason) {
                finishInitialize(MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_FAILURE, appKey, appId, reason);
            }
        });
    }

    private void finishInitialize(MBridgeSDKInitializeState state, String appKey, String appId, String error) {
        TLog.d(TAG, "initialize " + appId + ": " + state + (error == null ? "" : " " + error));
        currentState = state;
        // The queue is copied and cleared before any listener is called. A listener that calls
        // initialize again therefore adds to an empty queue rather than to the list being walked.
        // Because the state is set first, such a call after a success is answered at once.
        List<MBridgeSDKInitializeListener> listeners = new ArrayList<>(pendingListeners);
        pendingListeners.clear();
        for (MBridgeSDKInitializeListener listener : listeners) {
            if (error == null) {
                listener.onInitializeSuccess(appKey, appId);
            } else {
                listener.onInitializeFailure(error);
            }
        }
    }

    /** A new handler replaces any kept for the same placement id. */
    public MBRewardVideoHandler createRewardVideoHandler(Activity activity, String unitId, String placementId) {
        MBRewardVideoHandler handler = new MBRewardVideoHandler(activity, unitId, placementId);
        rewardVideoHandlers.put(placementId, handler);
        return handler;
    }

    public void releaseRewardVideoHandler(String placementId) {
        // Removing an id that has no handler changes nothing.
        rewardVideoHandlers.remove(placementId);
    }
}
