package com.tradplus.ads.taptap;

import com.tapsdk.tapad.TapAdCustomController;

/**
 * The TapAd privacy controller used when the game installed none: the user's consent decides
 * whether TapAd may read the installed apps, and the OAID given is handed over.
 */
public class UserDataCustomController extends TapAdCustomController {
    private final boolean mPrivacyUserAgree;
    private final String mOaid;

    /**
     * Both values are fixed at construction; a later change of consent or OAID needs a new
     * controller.
     */
    public UserDataCustomController(boolean privacyUserAgree, String oaid) {
        mPrivacyUserAgree = privacyUserAgree;
        mOaid = oaid;
    }

    @Override
    public boolean isCanUseAppList() {
        return mPrivacyUserAgree;
    }

    @Override
    public String getDevOaid() {
        // Passed on as given, null included.
        return mOaid;
    }
}
