package com.tapsdk.tapad;

/**
 * Stand-in for the TapTap ad SDK's privacy controller (the SDK is not served by any registry): the
 * app overrides a switch to refuse TapAd that data, and may hand over the device's OAID.
 */
public abstract class TapAdCustomController {
    /** Whether TapAd may read the list of installed apps. */
    public boolean isCanUseAppList() {
        return true;
    }

    /** The OAID the app hands over; null when it gives none. */
    public String getDevOaid() {
        return null;
    }
}
