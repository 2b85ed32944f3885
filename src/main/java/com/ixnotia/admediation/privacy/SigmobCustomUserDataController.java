package com.ixnotia.admediation.privacy;

import com.sigmob.windad.WindCustomController;

/**
 * Sigmob's privacy controller: it may read the installed apps only when the game allows it, and
 * gets the device's OAID.
 */
public class SigmobCustomUserDataController extends WindCustomController {
    private final boolean mIsAppList;
    private final String mOaid;

    public SigmobCustomUserDataController(boolean isAppList, String oaid) {
        mIsAppList = isAppList;
        mOaid = oaid;
    }

    @Override
    public boolean isCanUseAppList() {
        return mIsAppList;
    }

    @Override
    public String getDevOaid() {
        // Returned as given, null included; a new controller is needed to change it.
        return mOaid;
    }
}
