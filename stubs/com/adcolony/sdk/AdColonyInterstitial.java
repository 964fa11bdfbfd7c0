// Stand-in for the AdColony SDK's interstitial ad: ready until shown; show posts opened, the reward result, closed.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /** In this stand-in an ad is used up once shown; it does not age. */
    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) return false;
        shown = true;
        AdColonyReward reward = new AdColonyReward(AdColonyTestSwitches.grantReward);
        AdColony.post(() -> listener.onOpened(this));
        AdColony.post(() -> {
            if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(reward);
        });
        AdColony.post(() -> listener.onClosed(this));
        return true;
    }
}
