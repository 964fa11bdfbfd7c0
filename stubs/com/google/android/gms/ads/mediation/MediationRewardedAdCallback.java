// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the host's callback for a loaded rewarded ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError error);

    void onUserEarnedReward(RewardItem rewardItem);

    void reportAdClicked();
}
