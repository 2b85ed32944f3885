package com.melteno.common;

/** The melteno core's process-wide holder of the configuration it was started with. */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private AppConfig config;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void onCreate(AppConfig config) {
        this.config = config;
    }

    public AppConfig getConfig() {
        // Null until onCreate; a second onCreate replaces the config.
        return config;
    }
}
