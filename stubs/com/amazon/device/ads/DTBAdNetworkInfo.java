// Stand-in for Amazon APS's mediating network info (an ad bidding service, not rebuilt here).
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    /** Read-out for tests. */
    public DTBAdNetwork getAdNetwork() {
        return adNetwork;
    }
}
