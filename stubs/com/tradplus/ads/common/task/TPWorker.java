package com.tradplus.ads.common.task;

/**
 * Stand-in for TradPlus's task unit (TradPlus is not served by any registry): work handed to
 * TPTaskManager.run.
 */
public abstract class TPWorker implements Runnable {
}
