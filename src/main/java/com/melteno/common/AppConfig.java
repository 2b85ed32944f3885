package com.melteno.common;

import android.content.Context;

/** What the melteno core starts with: the application context and its debug and test switches. */
public class AppConfig {
    private final Context context;
    private final boolean debug;
    private final boolean test;

    public AppConfig(Context context, boolean debug, boolean test) {
        // context must not be null; only its application context is kept.
        this.context = context.getApplicationContext();
        this.debug = debug;
        this.test = test;
    }

    public boolean isDebug() {
        return debug;
    }
}
