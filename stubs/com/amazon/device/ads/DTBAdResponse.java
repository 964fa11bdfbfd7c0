// Stand-in for an Amazon APS bid (an ad bidding service, not rebuilt here): it carries the sizes,
// each with its slot, that the request asked.
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = Collections.unmodifiableList(Arrays.asList(sizes));
    }

    /** Read-out for tests. */
    public List<DTBAdSize> getSizes() {
        return sizes;
    }
}
