package com.tradplus.ads.base.common;

import android.util.DisplayMetrics;

import com.tradplus.ads.base.GlobalTradPlus;

/**
 * Stand-in for TradPlus's device data holder (TradPlus is not served by any registry): the screen
 * size of the context TradPlus was started with.
 */
public class TPDataManager {
    private static final TPDataManager INSTANCE = new TPDataManager();

    public static TPDataManager getInstance() {
        return INSTANCE;
    }

    private DisplayMetrics metrics() {
        return GlobalTradPlus.getInstance().getContext().getResources().getDisplayMetrics();
    }

    public int getWidthPixels() {
        return metrics().widthPixels;
    }

    public int getHeightPixels() {
        return metrics().heightPixels;
    }
}
