package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's privacy controller (the SDK is not served by any registry):
 * the app overrides a switch to refuse Kuaishou that data; by default it is allowed.
 */
public abstract class KsCustomController {
    /** Whether Kuaishou may read the list of installed apps. */
    public boolean canReadInstalledPackages() {
        return true;
    }
}
