package com.bytedance.msdk.api.v2;

/**
 * Stand-in for the GroMore SDK's privacy settings (GroMore is not served by any registry): the app
 * overrides a switch to refuse GroMore that data; by default it is allowed.
 */
public abstract class GMPrivacyConfig {
    public boolean isCanUsePhoneState() {
        return true;
    }

    /** Whether GroMore may read the list of installed apps. */
    public boolean appList() {
        return true;
    }

    /** The user's age group; null when the app does not say. */
    public GMAdConstant.ADULT_STATE getAgeGroup() {
        return null;
    }
}
