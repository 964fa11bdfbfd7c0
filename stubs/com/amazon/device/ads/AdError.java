// Stand-in for an Amazon APS bid error (an ad bidding service, not rebuilt here): a message saying why.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
