package com.ixnotia.admediation.privacy;

import com.tapsdk.tapad.TapAdCustomController;

/** TapAd's privacy controller: it may read the installed apps only when the game allows it. */
public class TapTapUserDataCustomController extends TapAdCustomController {
    private final boolean mIsAppList;

    public TapTapUserDataCustomController(boolean isAppList) {
        mIsAppList = isAppList;
    }

    @Override
    public boolean isCanUseAppList() {
        // Fixed at construction; build a new controller to change the answer.
        return mIsAppList;
    }
}
