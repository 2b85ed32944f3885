/*
 * Maps each placement id to one load listener and one show listener; adding again for the same id
 * replaces the earlier one. Lookups give null for an id with none.
 */
package com.lanvanex.ads.adapter;

import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of TradPlus's load and show listeners per placement id, so the GroMore
 * callbacks reach whichever listener is current for that placement.
 */
public class InterstitialCallbackRouter {
    private static InterstitialCallbackRouter sInstance;
    private final Map<String, TPLoadAdapterListener> mListeners = new HashMap<>();
    private final Map<String, TPShowAdapterListener> mShowListeners = new HashMap<>();

    /**
     * Created lazily on the first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized InterstitialCallbackRouter getInstance() {
        if (sInstance == null) {
            sInstance = new InterstitialCallbackRouter();
        }
        return sInstance;
    }

    public void addListener(String placementId, TPLoadAdapterListener listener) {
        mListeners.put(placementId, listener);
    }

    public TPLoadAdapterListener getListener(String placementId) {
        return mListeners.get(placementId);
    }

    public void addShowListener(String placementId, TPShowAdapterListener listener) {
        mShowListeners.put(placementId, listener);
    }

    public TPShowAdapterListener getShowListener(String placementId) {
        return mShowListeners.get(placementId);
    }

    /**
     * Removes both kinds at once, so a later callback for this placement finds no listener of
     * either kind.
     */
    public void removeListeners(String placementId) {
        mListeners.remove(placementId);
        mShowListeners.remove(placementId);
    }
}
