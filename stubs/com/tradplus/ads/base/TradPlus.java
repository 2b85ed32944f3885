package com.tradplus.ads.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the TradPlus SDK's entry object (TradPlus is not served by any registry): here only
 * its hand-over of work to the main thread.
 */
public class TradPlus {
    private static final TradPlus INSTANCE = new TradPlus();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TradPlus invoker() {
        return INSTANCE;
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
