// Stand-in for Amazon APS's MRAID policies (an ad bidding service, not rebuilt here).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
