package com.tradplus.ads.common.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for TradPlus's typed task runner (TradPlus is not served by any registry): one thread
 * pool per task type.
 */
public class TPTaskManager {
    private static final TPTaskManager INSTANCE = new TPTaskManager();
    private final Map<Integer, ExecutorService> pools = new ConcurrentHashMap<>();

    public static TPTaskManager getInstance() {
        return INSTANCE;
    }

    public void run(TPWorker worker, int type) {
        pools.computeIfAbsent(type, t -> Executors.newFixedThreadPool(3)).execute(worker);
    }
}
