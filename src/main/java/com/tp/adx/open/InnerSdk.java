package com.tp.adx.open;

/**
 * Settings of the inner ADX that the host app chooses.
 */
public class InnerSdk {
    /**
     * Static, and false until the host app calls the setter, so landing pages open in
     * InnerWebViewActivity by default.
     */
    private static boolean jumpWebViewOutSide;

    /**
     * True opens landing pages in the device's browser, false in InnerWebViewActivity.
     */
    public static void setJumpWebViewOutSide(boolean outSide) {
        jumpWebViewOutSide = outSide;
    }

    public static boolean isJumpWebViewOutSide() {
        return jumpWebViewOutSide;
    }
}
