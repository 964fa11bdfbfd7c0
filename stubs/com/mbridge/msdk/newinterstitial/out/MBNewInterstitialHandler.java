// Stand-in for the Mintegral SDK's interstitial handler (an ad service, not rebuilt here).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeFullScreenAd;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler extends MBridgeFullScreenAd<NewInterstitialListener> {

    public MBNewInterstitialHandler(Context context, String unitId, String placementId) {
        super(unitId, placementId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(NewInterstitialListener l) {
        l.onLoadCampaignSuccess(ids);
        l.onResourceLoadSuccess(ids);
    }

    @Override
    protected void loadFailed(NewInterstitialListener l, String error) {
        l.onResourceLoadFail(ids, error);
    }

    @Override
    protected void showFailed(NewInterstitialListener l, String error) {
        l.onShowFail(ids, error);
    }

    /**
     * This stub reports no click, unlike Mintegral, which calls onAdClicked when the user taps the
     * ad.
     */
    @Override
    protected void shown(NewInterstitialListener l, boolean complete, RewardInfo info) {
        l.onAdShow(ids);
        if (complete) {
            l.onVideoComplete(ids);
        }
        l.onAdClose(ids, info);
    }
}
