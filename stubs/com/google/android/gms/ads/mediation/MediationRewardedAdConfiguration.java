// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the configuration of a rewarded load.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Bundle serverParameters) {
        super(serverParameters);
    }
}
