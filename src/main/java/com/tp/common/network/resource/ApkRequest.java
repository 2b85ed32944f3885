/*
 * Holds one APK download's URL, display title and package name, plus ids read through getters. Its
 * volatile state is set by ApkBaseLoader on its worker thread between idle, loading and paused,
 * and other threads read it through isLoading and isPause.
 */
package com.tp.common.network.resource;

/**
 * One APK download: its URL, title, the package it installs, and its state.
 */
public class ApkRequest {
    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int PAUSE = 2;

    public String url;
    public String title;
    public String pkgName;
    private String pid;
    private String adid;
    private String asuid;
    /**
     * A new request starts idle, and it holds only one of the three states at a time.
     */
    private volatile int state = IDLE;

    public String getPid() {
        return pid;
    }

    public String getAdid() {
        return adid;
    }

    public String getAsuid() {
        return asuid;
    }

    public void idle() {
        state = IDLE;
    }

    public void loading() {
        state = LOADING;
    }

    public void pause() {
        state = PAUSE;
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    public boolean isPause() {
        return state == PAUSE;
    }
}
