package com.sigmob.windad;

/**
 * Stand-in for the Sigmob ad SDK's error enum (the SDK is not served by any registry).
 * Each constant carries the network's numeric code and message.
 */
public enum WindAdError {
    ERROR_SIGMOB_PLACEMENTID_EMPTY(600100, "placement id is empty"),
    ERROR_SIGMOB_AD_TIME_OUT(600101, "ad request timed out"),
    ERROR_SIGMOB_NETWORK(600102, "network is not available");

    private final int errorCode;
    private final String message;

    WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
