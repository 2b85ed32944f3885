/*
 * Keeps one instance for the whole process, whose onCreate stores the application context once and
 * logs the package name only when AppContext has a config in debug mode.
 */
package com.melteno.sta.core;

import android.content.Context;
import android.util.Log;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

/** The statistics core: started once per process with the application context. */
public class Sta {
    private static final Sta INSTANCE = new Sta();

    private Context context;

    public static Sta getInstance() {
        return INSTANCE;
    }

    public synchronized void onCreate(Context context) {
        // Only the first call has any effect, and synchronized stops two threads from both getting
        // past this check.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        // When the config is null the log is skipped instead of failing.
        AppConfig config = AppContext.getInstance().getConfig();
        if (config != null && config.isDebug()) {
            Log.d("Sta", "statistics core started for " + this.context.getPackageName());
        }
    }
}
