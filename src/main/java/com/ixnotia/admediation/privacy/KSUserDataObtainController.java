package com.ixnotia.admediation.privacy;

import com.kwad.sdk.api.KsCustomController;

/** Kuaishou's privacy controller: it may read the installed apps only when the game allows it. */
public class KSUserDataObtainController extends KsCustomController {
    private final boolean mIsAppList;

    public KSUserDataObtainController(boolean isAppList) {
        mIsAppList = isAppList;
    }

    @Override
    public boolean canReadInstalledPackages() {
        // Fixed at construction; the SDK gets the same answer for the controller's whole life.
        return mIsAppList;
    }
}
