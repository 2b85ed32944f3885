package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for TradPlus's base of a network's init manager (TradPlus is not served by any
 * registry): it remembers which init keys succeeded and hands one init's result to every
 * callback queued for its key while it ran.
 */
public abstract class TPInitMediation {
    private final Set<String> mInited = new HashSet<>();
    private final Map<String, List<InitCallback>> mPending = new HashMap<>();

    public interface InitCallback {
        void onSuccess();

        void onFailed(String code, String msg);
    }

    public abstract void initSDK(Context context, Map<String, Object> localParams, Map<String, String> tpParams, InitCallback initCallback);

    public abstract void suportGDPR(Context context, Map<String, Object> localParams);

    public abstract String getNetworkVersionName();

    public abstract String getNetworkVersionCode();

    public synchronized boolean isInited(String key) {
        return mInited.contains(key);
    }

    /** Queues the callback under the key; true when an init for that key is already running. */
    public synchronized boolean hasInit(String key, InitCallback callback) {
        List<InitCallback> callbacks = mPending.get(key);
        boolean running = callbacks != null;
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mPending.put(key, callbacks);
        }
        callbacks.add(callback);
        return running;
    }

    public void sendResult(String key, boolean success) {
        sendResult(key, success, "", "");
    }

    /** Tells, and forgets, every callback queued for the key. */
    public void sendResult(String key, boolean success, String code, String msg) {
        List<InitCallback> callbacks;
        synchronized (this) {
            if (success) {
                mInited.add(key);
            }
            callbacks = mPending.remove(key);
        }
        if (callbacks == null) {
            return;
        }
        for (InitCallback callback : callbacks) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailed(code, msg);
            }
        }
    }
}
