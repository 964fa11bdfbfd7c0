// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the configuration of a banner load.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    public MediationBannerAdConfiguration(Bundle serverParameters) {
        super(serverParameters);
    }
}
