// Stand-in for AppLovin MAX's banner formats (an ad service, not rebuilt here).
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER,
    LEADER
}
