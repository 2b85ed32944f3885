package com.sigmob.windad;

/**
 * Stand-in for the Sigmob ad SDK's privacy controller (the SDK is not served by any registry): the
 * app overrides a switch to refuse Sigmob that data, and may hand over the device's OAID.
 */
public abstract class WindCustomController {
    /** Whether Sigmob may read the list of installed apps. */
    public boolean isCanUseAppList() {
        return true;
    }

    /** The OAID the app hands over; null when it gives none. */
    public String getDevOaid() {
        return null;
    }
}
