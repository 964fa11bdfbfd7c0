package com.common.android.base;

/**
 * Errors of a mediation SDK that the custom events map to codes.
 */
public enum CustomEventErrorCode {
    UNKNOWN,
    BAD_REQUEST,
    NO_INVENTORY,
    NETWORK_ERROR
}
