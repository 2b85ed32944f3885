package com.tradplus.ads.open;

import android.content.Context;

import com.tradplus.ads.base.GlobalTradPlus;

/**
 * Stand-in for TradPlus's SDK entry point (TradPlus is not served by any registry): it keeps the
 * app id and hands the context to TradPlus's global holder.
 */
public class TradPlusSdk {
    private static String sAppId;

    /** Lets TradPlus use the device ids; the stand-in reads none. */
    public static void setAuthUID(Context context, boolean authUID) {
    }

    public static void initSdk(Context context, String appId) {
        sAppId = appId;
        GlobalTradPlus.getInstance().setContext(context);
    }

    public static String getAppId() {
        return sAppId;
    }
}
