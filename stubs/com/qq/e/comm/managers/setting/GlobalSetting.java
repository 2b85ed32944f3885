package com.qq.e.comm.managers.setting;

/** Stand-in for the GDT (Tencent Ads) SDK's global settings (the SDK is not served by any registry). */
public class GlobalSetting {
    private static boolean sEnableCollectAppInstallStatus = true;

    /** Whether GDT may collect which apps are installed. */
    public static void setEnableCollectAppInstallStatus(boolean enable) {
        sEnableCollectAppInstallStatus = enable;
    }

    public static boolean isEnableCollectAppInstallStatus() {
        return sEnableCollectAppInstallStatus;
    }
}
