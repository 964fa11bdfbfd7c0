// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): how a custom event tells the host its load result.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(AdError error);
}
