package com.tradplus.ads.base.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for TradPlus's task manager (TradPlus is not served by any registry): a pool for
 * background tasks, a handler on a worker thread for delayed work, and the main thread.
 */
public class TPTaskManager {
    private static final TPTaskManager INSTANCE = new TPTaskManager();
    private final ExecutorService normalPool = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler threadHandler;

    public static TPTaskManager getInstance() {
        return INSTANCE;
    }

    public void runNormalTask(Runnable runnable) {
        normalPool.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public synchronized Handler getThreadHandler() {
        if (threadHandler == null) {
            HandlerThread thread = new HandlerThread("tp_task");
            thread.start();
            threadHandler = new Handler(thread.getLooper());
        }
        return threadHandler;
    }
}
