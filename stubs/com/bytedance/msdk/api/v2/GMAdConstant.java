package com.bytedance.msdk.api.v2;

/** Stand-in for the GroMore SDK's constants (GroMore is not served by any registry). */
public class GMAdConstant {
    /** Download ads start at once. */
    public static final int DOWNLOAD_TYPE_NO_POPUP = 0;
    /** Download ads ask the user first. */
    public static final int DOWNLOAD_TYPE_POPUP = 1;

    public enum ADULT_STATE {
        AGE_ADULT,
        AGE_UNDER_18
    }
}
