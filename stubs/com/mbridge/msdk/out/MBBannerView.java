// Stand-in for the Mintegral SDK's banner view (an ad service, not rebuilt here); its resume, pause
// and release counts are read-outs for tests.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.MBridgeStart;

public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private BannerAdListener listener;
    private int resumeCount;
    private int pauseCount;
    private int releaseCount;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    /** The size is taken as given; the stand-in shows nothing. */
    public void init(BannerSize bannerSize, String unitId, String placementId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /** Accepted as given; the stand-in never reloads on its own. */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Fills after the SDK's start and init with a unit id. */
    public void load() {
        MBridgeIds loadIds = ids;
        String error = released ? "banner view released" : loadIds == null ? "banner not initialized"
                : MBridgeStart.loadError(loadIds.getUnitId());
        MBridgeStart.post(() -> {
            BannerAdListener l = listener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onLoadFailed(loadIds, error);
            } else {
                l.onLoadSuccessed(loadIds);
            }
        });
    }

    /** Drops the listener, so nothing more is reported until one is set again; the view loads no more. */
    public void release() {
        releaseCount++;
        released = true;
        listener = null;
    }

    public void onResume() {
        resumeCount++;
    }

    public void onPause() {
        pauseCount++;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public int getPauseCount() {
        return pauseCount;
    }

    public int getReleaseCount() {
        return releaseCount;
    }
}
