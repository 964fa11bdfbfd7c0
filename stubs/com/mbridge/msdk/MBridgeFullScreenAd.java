// Stand-in helper for the Mintegral SDK (an ad service, not rebuilt here): the load and show shared
// by the interstitial and rewarded handler stand-ins.
package com.mbridge.msdk;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/** Callbacks go to the listener that is set when they run. */
public abstract class MBridgeFullScreenAd<L> {
    protected final MBridgeIds ids;
    protected L listener;
    private boolean ready;

    protected MBridgeFullScreenAd(String unitId, String placementId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /** Fills after the SDK's start: an ad for this unit, ready until shown. */
    public void load() {
        String error = MBridgeStart.loadError(ids.getUnitId());
        MBridgeStart.post(() -> {
            ready = error == null;
            L l = listener;
            if (l != null && error != null) {
                loadFailed(l, error);
            } else if (l != null) {
                loaded(l);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Posts shown, video complete (unless the test switch skips it), then closed. */
    public void show() {
        boolean wasReady = ready;
        boolean complete = MBridgeStart.completeView;
        ready = false;
        MBridgeStart.post(() -> {
            L l = listener;
            if (l != null && !wasReady) {
                showFailed(l, "no ad ready to show");
            } else if (l != null) {
                shown(l, complete, new RewardInfo(complete, MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN));
            }
        });
    }

    protected abstract void loaded(L l);

    protected abstract void loadFailed(L l, String error);

    protected abstract void showFailed(L l, String error);

    /** Reports the show, the video's end when complete, and the close with its info. */
    protected abstract void shown(L l, boolean complete, RewardInfo info);
}
