package com.bytedance.applog;

/** Stand-in for Rangers AppLog's start configuration (ByteDance; no registry serves it): the app id and channel. */
public class InitConfig {
    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }
}
