// Stand-in for Amazon APS's mediating network names (an ad bidding service, not rebuilt here).
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
