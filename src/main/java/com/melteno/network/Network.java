/*
 * A single instance, built from the first caller's context, registers one default-network callback
 * on the first startMonitoring call; later calls do nothing.
 */
package com.melteno.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

/** Follows the device's default network, once started, and logs when it comes and goes. */
public class Network {
    private static final String TAG = "MeltenoNetwork";
    private static Network sInstance;

    private final ConnectivityManager connectivityManager;
    private boolean monitoring;

    /**
     * Keeps the application context's service, so the singleton holds no activity.
     */
    private Network(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized Network getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Network(context);
        }
        return sInstance;
    }

    public synchronized void startMonitoring() {
        // Monitoring starts once; without a ConnectivityManager nothing is registered.
        if (monitoring || connectivityManager == null) {
            return;
        }
        monitoring = true;
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(android.net.Network network) {
                Log.i(TAG, "network available");
            }

            @Override
            public void onLost(android.net.Network network) {
                Log.i(TAG, "network lost");
            }
        });
    }
}
