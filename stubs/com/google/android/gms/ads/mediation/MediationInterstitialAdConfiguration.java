// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the configuration of a interstitial load.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationInterstitialAdConfiguration extends MediationAdConfiguration {
    public MediationInterstitialAdConfiguration(Bundle serverParameters) {
        super(serverParameters);
    }
}
