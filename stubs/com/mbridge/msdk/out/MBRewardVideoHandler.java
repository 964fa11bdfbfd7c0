// Stand-in for the Mintegral SDK's rewarded video handler (an ad service, not rebuilt here).
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeFullScreenAd;

public class MBRewardVideoHandler extends MBridgeFullScreenAd<RewardVideoListener> {

    public MBRewardVideoHandler(Context context, String unitId, String placementId) {
        super(unitId, placementId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Accepted as given; nothing in the stand-in depends on it. */
    public void setRewardPlus(boolean rewardPlus) {
    }

    @Override
    protected void loaded(RewardVideoListener l) {
        l.onLoadSuccess(ids);
        l.onVideoLoadSuccess(ids);
    }

    @Override
    protected void loadFailed(RewardVideoListener l, String error) {
        l.onVideoLoadFail(ids, error);
    }

    @Override
    protected void showFailed(RewardVideoListener l, String error) {
        l.onShowFail(ids, error);
    }

    @Override
    protected void shown(RewardVideoListener l, boolean complete, RewardInfo info) {
        l.onAdShow(ids);
        if (complete) {
            l.onVideoComplete(ids);
        }
        l.onAdClose(ids, info);
    }
}
