package com.bytedance.msdk.api;

/** Stand-in for the GroMore SDK's error (GroMore is not served by any registry). */
public class AdError {
    public static final int ERROR_CODE_NO_FILL = 204;

    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
