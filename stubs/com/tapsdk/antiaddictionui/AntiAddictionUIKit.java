package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.antiaddiction.Config;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Queue;

/**
 * Stand-in for TapTap's anti-addiction UI kit (TapSDK; no registry serves it). It shows no window
 * and checks nobody: each startup answers the callback, on the main thread, with the next result
 * code that a test or run set (500 signed in, 1000 signed out, 1001 switch account, 1030 minor
 * may not play, 1050 time limit reached, 9002 window closed). With none set it waits, as the real
 * window waits for the player.
 */
public class AntiAddictionUIKit {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Queue<Integer> sResultCodes = new ArrayDeque<>();
    private static AntiAddictionUICallback sCallback;
    public static Config config;
    /** The player the last startup was for. */
    public static String userIdentifier;
    public static boolean inGame;

    /** The result codes the next startups answer, in order. */
    public static synchronized void setResultCodes(int... codes) {
        sResultCodes.clear();
        for (int code : codes) {
            sResultCodes.add(code);
        }
    }

    public static void init(Activity activity, Config config, AntiAddictionUICallback callback) {
        AntiAddictionUIKit.config = config;
        sCallback = callback;
    }

    public static synchronized void startup(Activity activity, String userIdentifier) {
        AntiAddictionUIKit.userIdentifier = userIdentifier;
        final Integer code = sResultCodes.poll();
        final AntiAddictionUICallback callback = sCallback;
        if (code != null && callback != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(code, new HashMap<String, Object>());
                }
            });
        }
    }

    public static void enterGame() {
        inGame = true;
    }

    public static void leaveGame() {
        inGame = false;
    }
}
