// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a loaded banner of a custom event.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
