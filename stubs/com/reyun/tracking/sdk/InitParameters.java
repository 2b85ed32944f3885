package com.reyun.tracking.sdk;

/**
 * Stand-in for Reyun TrackingIO's start parameters (no registry serves the SDK).
 */
public class InitParameters {
    public String appKey;
    public String channelId;
}
