package com.bytedance.msdk.api.v2;

/** Stand-in for the GroMore SDK's config-loaded callback (GroMore is not served by any registry). */
public interface GMSettingConfigCallback {
    void configLoad();
}
