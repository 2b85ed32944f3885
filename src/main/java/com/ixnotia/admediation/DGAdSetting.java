package com.ixnotia.admediation;

import java.util.HashMap;

/**
 * The game's hooks into the ad mediation layer: the debug switch, and the handlers that report
 * mediation events to Umeng and A/B test groups to analytics.
 */
public class DGAdSetting {
    private static boolean sDebug;
    /**
     * One handler each; a later set replaces the earlier one, and null makes the calls below drop
     * everything.
     */
    private static ExceptionHandler sExceptionHandler;
    private static UserABTestHandler sUserABTestHandler;

    public interface ExceptionHandler {
        void onException(Throwable e);

        void onSendEventToUM(String event, HashMap<String, String> values);

        String onDecryptString(String content);
    }

    public interface UserABTestHandler {
        void onGetAbTextInfo(String abTestKey, String abTestValue);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setExceptionHandler(ExceptionHandler exceptionHandler) {
        sExceptionHandler = exceptionHandler;
    }

    public static void setUserABTestHandler(UserABTestHandler userABTestHandler) {
        sUserABTestHandler = userABTestHandler;
    }

    /** Hands the A/B test group on to the installed handler; without one it is dropped. */
    public static void setUserAbTestInfo(String key, String value) {
        if (sUserABTestHandler != null) {
            // A/B info sent before setUserABTestHandler is lost, not queued.
            sUserABTestHandler.onGetAbTextInfo(key, value);
        }
    }

    /** Hands the event on to the installed handler; without one it is dropped. */
    public static void sendEventToUM(String event, HashMap<String, String> values) {
        // Events sent before the handler is installed are lost, not queued.
        if (sExceptionHandler != null) {
            sExceptionHandler.onSendEventToUM(event, values);
        }
    }
}
