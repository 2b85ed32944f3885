package com.tradplus.ads.pushcenter.event;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for TradPlus's event service (TradPlus is not served by any registry): each event, its
 * code and fields, is logged under the tag "TPEvent".
 */
public class EventSendMessageUtil {
    private static final EventSendMessageUtil INSTANCE = new EventSendMessageUtil();

    public static EventSendMessageUtil getInstance() {
        return INSTANCE;
    }

    public void sendEvent(Context context, String eventCode, Map<String, String> fields) {
        Log.i("TPEvent", eventCode + " " + fields);
    }

    public void sendDownloadApkStart(Context context, String pid, String adid, String asuid) {
        sendEvent(context, "download_apk_start", apkFields(pid, adid, asuid));
    }

    public void sendDownloadApkEnd(Context context, String pid, String adid, String result, String asuid, String runtime) {
        Map<String, String> fields = apkFields(pid, adid, asuid);
        fields.put("result", result);
        fields.put("runtime", runtime);
        sendEvent(context, "download_apk_end", fields);
    }

    private Map<String, String> apkFields(String pid, String adid, String asuid) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("pid", pid);
        fields.put("adid", adid);
        fields.put("asuid", asuid);
        return fields;
    }
}
