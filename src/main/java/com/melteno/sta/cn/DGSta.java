/*
 * Keeps one instance for the whole process, which records the application context on its first
 * initialization and, in debug, logs the package name once.
 */
package com.melteno.sta.cn;

import android.content.Context;
import android.util.Log;

/** The China statistics module: started once per process, logging only in debug. */
public class DGSta {
    private static final DGSta INSTANCE = new DGSta();

    private Context context;

    public static DGSta getInstance() {
        return INSTANCE;
    }

    public synchronized void initialization(Context context, boolean debug) {
        // A stored context means the module has already started, so later calls change nothing,
        // whatever their debug flag; synchronized keeps two threads from both passing this check.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        if (debug) {
            Log.d("DGSta", "statistics started for " + this.context.getPackageName());
        }
    }
}
