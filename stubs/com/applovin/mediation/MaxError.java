// Stand-in for an AppLovin MAX error (an ad service, not rebuilt here): a message saying why.
package com.applovin.mediation;

public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
