/*
 * Fires ad tracking URLs taken from a bid's tracking block for win, loss, impression, click,
 * error, video progress, deeplink, mini program and download milestones. Each bid-based send
 * method null-checks the bid, its tracking block and, where needed, its em block, and collects the
 * URLs into a HashSet to drop duplicates. It then queues one TPTaskManager normal task per
 * non-empty URL, and that task calls InnerTrackingManager.innerTracking. Impression, click,
 * deeplink, mini program and download URLs first pass through replaceMacroData with a
 * caller-supplied map, such as one from getDefaultMacroMap. Only impression and click count
 * outcomes, through WinTrackResult, and report start and result events on the given
 * InnerSendEventMessage.
 */
package com.tp.adx.sdk.tracking;

import android.text.TextUtils;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.util.InnerLog;
import com.tradplus.ads.base.common.TPTaskManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class InnerTrackNotification {
    private static final String TAG = "InnerTrackNotification";
    public static final String MACRO_ASSETURI = "[ASSETURI]";
    public static final String MACRO_CONTENTPLAYHEAD = "[CONTENTPLAYHEAD]";
    public static final String MACRO_ERRORCODE = "[ERRORCODE]";
    public static final String MACRO_CACHEBUSTING = "[CACHEBUSTING]";

    /**
     * 发送竞价成功上报
     *
     * @param tempBid
     */
    public static void sendWinNotification(TPPayloadInfo.SeatBid.BidCn tempBid) {
        // A null bid or null tracking block sends nothing and reports nothing.
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        // The HashSet drops repeated nurl entries, so a URL listed twice fires once. Firing order
        // follows the set's iteration order, not the list order.
        HashSet<String> allNurlSet = new HashSet<>();
        if (tracking.getNurl() != null) {
            allNurlSet.addAll(tracking.getNurl());
        }
        InnerLog.v(TAG, "win list:" + allNurlSet.toString());
        for (String tempUrl : allNurlSet) {
            // TextUtils.isEmpty is true for both null and "", so such entries are skipped rather
            // than queued.
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            // Each URL gets its own task. The URL is sent unchanged, with no macro replacement,
            // and the empty listener means the outcome has no effect here.
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(tempUrl, new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }
    }


    /**
     * 发送竞价失败上报
     *
     * @param tempBid
     */
    public static void sendLossNotification(TPPayloadInfo.SeatBid.BidCn tempBid) {
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        // Works like sendWinNotification but reads the lurl list instead of nurl.
        HashSet<String> allNurlSet = new HashSet<>();
        if (tracking.getLurl() != null) {
            allNurlSet.addAll(tracking.getLurl());
        }
        InnerLog.v(TAG, "loss list:" + allNurlSet.toString());
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(tempUrl, new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }
    }

    /**
     * 发送展示上报
     *
     */
    public static void sendImpressionNotification(TPPayloadInfo.SeatBid.BidCn tempBid, InnerSendEventMessage innerSendEventMessage,final Map<String, Long> map) {
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        // Impression URLs are deduplicated and empty entries dropped before counting, so
        // WinTrackResult waits for the number of distinct URLs. For example, three entries with one
        // duplicate means it waits for 2 results.
        HashSet<String> allNurlSet = new HashSet<>();
        if (tracking.getImpurl() != null) {
            allNurlSet.addAll(tracking.getImpurl());
        }
        // Null and "" are removed before the size is taken, so the WinTrackResult target equals
        // the number of tasks queued below.
        allNurlSet.remove(null);
        allNurlSet.remove("");
        InnerLog.v(TAG, "imp list:" + allNurlSet.toString());
        // The start event goes out before any request is queued, with -1 as its second argument.
        innerSendEventMessage.sendThirdShowStart("6145", -1);
        // When every queued request has reported back, this sends "6150" with 1 if all of them
        // succeeded and 2 otherwise. For example, 3 URLs with 2 successes and 1 failure give 2.
        WinTrackResult resultCount = new WinTrackResult(allNurlSet.size(), innerSendEventMessage, new WinTrackResult.ResultListener() {
            @Override
            public void onResult(boolean isAllTrackingResult, InnerSendEventMessage innerSendEventMessage) {
                innerSendEventMessage.sendThirdShowStart("6150",
                        isAllTrackingResult ? 1 : 2);
            }
        });
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    // Macros are replaced inside the task, using the captured map, so the map must
                    // be non-null because replaceMacroData iterates it.
                    InnerTrackingManager.getInstance().innerTracking(replaceMacroData(tempUrl,map), new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                            // Each request reports exactly one outcome to the shared counter,
                            // either success here or failure below.
                            resultCount.onSuccess();
                        }

                        @Override
                        public void onFailed(int code, String body) {
                            resultCount.onFailed();
                        }
                    });
                }
            });
        }
    }


    /**
     * 发送点击上报
     *
     */
    public static void sendClickNotification(TPPayloadInfo.SeatBid.BidCn tempBid, InnerSendEventMessage innerSendEventMessage,final  Map<String, Long> map) {
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        HashSet<String> allNurlSet = new HashSet<>();
        if (tracking.getClkurl() != null) {
            allNurlSet.addAll(tracking.getClkurl());
        }
        allNurlSet.remove(null);
        allNurlSet.remove("");
        InnerLog.v(TAG, "click list:" + allNurlSet.toString());
        // The click start event is sent before any request is queued, with -1 as its second
        // argument, the same pattern as the impression path.
        innerSendEventMessage.sendThirdClickStart("6245", -1);
        // The counter target is the deduplicated set size without empty entries. It must match the
        // number of tasks queued below, or the result event is never sent.
        WinTrackResult resultCount = new WinTrackResult(allNurlSet.size(), innerSendEventMessage, new WinTrackResult.ResultListener() {
            @Override
            public void onResult(boolean isAllTrackingResult, InnerSendEventMessage innerSendEventMessage) {
                // Sends "6250" with 1 when every click URL succeeded and 2 when at least one
                // failed.
                innerSendEventMessage.sendThirdClickStart("6250",
                        isAllTrackingResult ? 1 : 2);
            }
        });
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    // The tracked URL is the click URL with each map key replaced by its value.
                    InnerTrackingManager.getInstance().innerTracking(replaceMacroData(tempUrl,map), new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                            resultCount.onSuccess();
                        }

                        @Override
                        public void onFailed(int code, String body) {
                            resultCount.onFailed();
                        }


                    });
                }
            });
        }
    }

    /**
     * 发送错误上报
     *
     * @param errorUrlList
     */
    public static void sendErrorNotification(HashSet<String> errorUrlList, final String errorcode) {
        // A null or empty set returns at once. Otherwise every element is queued as given, with no
        // emptiness check and no macro replacement.
        if (errorUrlList == null || errorUrlList.size() <= 0) {
            return;
        }
        InnerLog.v(TAG, "error list:" + errorUrlList.toString());
        for (String tempUrl : errorUrlList) {
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(tempUrl, new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }
    }

    /**
     * 发送进度上报
     *
     */
    public static void sendVideoProgressNotification(final String progressTrackUrl) {
        // A null or empty URL is dropped before logging and queuing. InnerMediaNotificationUtils
        // sends every progress URL through this method.
        if (TextUtils.isEmpty(progressTrackUrl)) {
            return;
        }
        InnerLog.v(TAG, "progress list:" + progressTrackUrl);
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                InnerTrackingManager.getInstance().innerTracking(progressTrackUrl, new InnerTrackingManager.InnerTrackingListener() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFailed(int code, String body) {
                    }

                });
            }
        });
    }


    /**
     * deeplink开始拉起上报
     *
     * @param tempBid bid
     */
    public static void sendDeeplinkStartNotification(TPPayloadInfo.SeatBid.BidCn tempBid, final Map<String, Long> map) {
        // The deeplink attempt URLs live under the em block, so a missing em block also ends the
        // call.
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking.Em em = tracking.getEm();
        if (em == null) {
            return;
        }
        HashSet<String> allNurlSet = new HashSet<>();
        if (em.getDeeplink_attempt() != null) {
            allNurlSet.addAll(em.getDeeplink_attempt());
        }
        InnerLog.v(TAG, "deeplink start list:" + allNurlSet.toString());
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(replaceMacroData(tempUrl,map), new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }
    }


    /**
     * Fires the em block's app_invoke_success URLs after macro replacement. Its guards and
     * deduplication match sendDeeplinkStartNotification.
     */
    public static void sendDeeplinkSuccessNotification(TPPayloadInfo.SeatBid.BidCn tempBid, final Map<String, Long> map) {
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking.Em em = tracking.getEm();
        if (em == null) {
            return;
        }
        HashSet<String> allNurlSet = new HashSet<>();
        if (em.getApp_invoke_success() != null) {
            allNurlSet.addAll(em.getApp_invoke_success());
        }
        InnerLog.v(TAG, "deeplink start list:" + allNurlSet.toString());
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(replaceMacroData(tempUrl,map), new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }
    }

    /**
     * 小程序开始拉起上报
     * @param tempBid
     * @param map
     */
    public static void sendMiniStartNotification(TPPayloadInfo.SeatBid.BidCn tempBid, final Map<String, Long> map) {
        // Fires the em block's wx_invoke_attempt URLs with macros replaced, and nothing when the
        // bid, tracking or em block is null.
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking.Em em = tracking.getEm();
        if (em == null) {
            return;
        }
        HashSet<String> allNurlSet = new HashSet<>();
        if (em.getWx_invoke_attempt() != null) {
            allNurlSet.addAll(em.getWx_invoke_attempt());
        }
        InnerLog.v(TAG, "download start list:" + allNurlSet.toString());
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(replaceMacroData(tempUrl,map), new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }

    }

    /**
     * wx_invoke_success    小程序拉起成功里程碑
     * @param tempBid
     * @param map
     */
    public static void sendMiniSuccessNotification(TPPayloadInfo.SeatBid.BidCn tempBid,  final Map<String, Long> map) {
        // Fires the em block's wx_invoke_success URLs with macros replaced. The guard chain and
        // empty-entry skip match the other em-based senders.
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking.Em em = tracking.getEm();
        if (em == null) {
            return;
        }
        HashSet<String> allNurlSet = new HashSet<>();
        if (em.getWx_invoke_success() != null) {
            allNurlSet.addAll(em.getWx_invoke_success());
        }
        InnerLog.v(TAG, "download start list:" + allNurlSet.toString());
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(replaceMacroData(tempUrl,map), new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }

    }

    /**
     * 下载app开始
     *
     * @param tempBid
     */
    public static void sendDownloadStartNotification(TPPayloadInfo.SeatBid.BidCn tempBid, final Map<String, Long> map) {
        // Fires the em block's download_start URLs after macro replacement, one task per distinct
        // non-empty URL.
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking.Em em = tracking.getEm();
        if (em == null) {
            return;
        }
        HashSet<String> allNurlSet = new HashSet<>();
        if (em.getDownload_start() != null) {
            allNurlSet.addAll(em.getDownload_start());
        }
        InnerLog.v(TAG, "download start list:" + allNurlSet.toString());
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(replaceMacroData(tempUrl,map), new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }
    }


    /**
     * 发送app下载完成上报
     *
     * @param tempBid
     */
    public static void sendDownloadEndNotification(TPPayloadInfo.SeatBid.BidCn tempBid, final Map<String, Long> map) {
        // Fires the em block's download_finish URLs after macro replacement, one task per distinct
        // non-empty URL.
        if (tempBid == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking tracking = tempBid.getTracking();
        if (tracking == null) {
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Tracking.Em em = tracking.getEm();
        if (em == null) {
            return;
        }
        HashSet<String> allNurlSet = new HashSet<>();
        if (em.getDownload_finish() != null) {
            allNurlSet.addAll(em.getDownload_finish());
        }
        InnerLog.v(TAG, "download start list:" + allNurlSet.toString());
        for (String tempUrl : allNurlSet) {
            if (TextUtils.isEmpty(tempUrl)) {
                continue;
            }
            TPTaskManager.getInstance().runNormalTask(new Runnable() {
                @Override
                public void run() {
                    InnerTrackingManager.getInstance().innerTracking(replaceMacroData(tempUrl,map), new InnerTrackingManager.InnerTrackingListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int code, String body) {
                        }
                    });
                }
            });
        }
    }


    /**
     * 替换宏数据
     * @param url
     * @param map
     */
    public static String replaceMacroData(String url,Map<String, Long> map) {
        // Walks every map entry and substitutes its key in the URL with the value's decimal text.
        // For example, "x?w=__WIDTH__" with __WIDTH__ mapped to -999 becomes "x?w=-999". An empty
        // map returns the URL unchanged.
        Iterator<Map.Entry<String, Long>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            String key = entry.getKey();
            Long value = entry.getValue();
            // An entry with a null value is skipped, so its key stays literally in the URL.
            if(value != null){
                // String.replace swaps every literal occurrence, not a regex match, so a key that
                // appears twice is replaced both times.
                url = url.replace(key, ""+value);
            }
        }
        return url;
    }

    /**
     * Builds the macro map for replaceMacroData. A null payload returns an empty map, which leaves
     * URLs untouched.
     */
    public static Map<String, Long> getDefaultMacroMap(TPPayloadInfo tpPayloadInfo) {
        Map<String, Long> map = new HashMap<>();
        if (tpPayloadInfo == null) {
            return map;
        }
        // Sixteen keys, every one preset to -999 by the loop below.
        String[] keys = {"__WIDTH__", "__HEIGHT__", "__TIMESTAMP__", "__TS__", "__CLIENT_DOWN_X__", "__CLIENT_DOWN_Y__", "__CLIENT_UP_X__", "__CLIENT_UP_Y__", "__DOWN_X__", "__SLD__", "__DOWN_Y__", "__UP_X__", "__UP_Y__", "__X_MAX_ACC__", "__Y_MAX_ACC__", "__Z_MAX_ACC__"};
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], -999l);
        }

        // This overwrites the -999 preset for __SLD__, so that key always carries 0, 1 or 2.
        map.put("__SLD__", clickTypeToSLD(tpPayloadInfo));
        return map;
    }


    /**
     * Returns 2 for splash click_type 2, 1 for click_type 3, and 0 otherwise or when the ext or
     * splash config is missing. The payload itself must be non-null, which getDefaultMacroMap
     * checks before calling this.
     */
    public static long clickTypeToSLD(TPPayloadInfo tpPayloadInfo) {
        long sld = 0;
        TPPayloadInfo.Ext ext = tpPayloadInfo.getExt();
        if (ext != null) {
            TPPayloadInfo.Ext.CnSplashConfig cnSplashConfig = ext.getCn_splash_config();
            if (cnSplashConfig != null) {
                int clickType = cnSplashConfig.getClick_type();
                if (clickType == 2) {
                    sld = 2;
                } else if (clickType == 3) {
                    sld = 1;
                }
            }
        }
        return sld;
    }

    /**
     * Counts the outcomes of a fixed number of tracking requests and calls the listener once all
     * of them have reported back. The methods are synchronized because the callbacks can arrive
     * from separate tasks.
     */
    public static class WinTrackResult {
        /**
         * 需要上报的总个数
         */
        private int needLoadCount;

        /**
         * 已经上报的总个数
         */
        private int loadAllCount;

        /**
         * 上报成功的个数
         */
        private int successCount;

        /**
         * Only a weak reference to the event sender is held, so a sender that has been collected
         * by the time the last request returns gets no result.
         */
        private WeakReference<InnerSendEventMessage> weakReference;

        /**
         * needLoadCount must equal the number of requests that will call onSuccess or onFailed.
         * With 0, no callback ever arrives and the listener is never called.
         */
        public WinTrackResult(int needLoadCount, InnerSendEventMessage innerSendEventMessage, ResultListener resultListener) {
            this.needLoadCount = needLoadCount;
            this.weakReference = new WeakReference<InnerSendEventMessage>(innerSendEventMessage);
            this.resultListener = resultListener;
        }

        private ResultListener resultListener;


        /**
         * A success counts both as a success and as a completed request before the check.
         */
        public synchronized void onSuccess() {
            successCount++;
            loadAllCount++;
            checkAndSendMessage();
        }

        public synchronized void onFailed() {
            loadAllCount++;
            checkAndSendMessage();

        }

        public synchronized void checkAndSendMessage() {
            // The check passes only on the call that brings the completed count up to the target,
            // so with matching counts the listener fires once.
            if (needLoadCount == loadAllCount) {
                if (weakReference != null && weakReference.get() != null) {
                    // The flag is true only when every completed request succeeded. For example, 2
                    // successes out of 2 give true, and 1 out of 2 gives false.
                    resultListener.onResult(successCount == loadAllCount, weakReference.get());
                }
            }
        }

        /**
         * Package-private, so only code in this package can supply a listener.
         */
        interface ResultListener {
            public void onResult(boolean isAllTrackingResult, InnerSendEventMessage innerSendEventMessage);

        }
    }

}
