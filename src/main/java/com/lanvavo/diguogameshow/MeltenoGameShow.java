package com.lanvavo.diguogameshow;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The Java side of the game show engine (libfungame): its context, values waiting for the engine
 * and whether the engine has started, after which its native configuration getters answer.
 */
public class MeltenoGameShow {
    private static Context sContext;
    private static boolean sInited = false;
    /** Values handed to the engine, such as the attribution network; the engine reads them when it starts. */
    static final Map<String, String> sPending = new HashMap<>();

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void pending(String key, String value) {
        // A later value for the same key replaces the earlier one.
        sPending.put(key, value);
    }

    public static boolean isInited() {
        // False until the engine calls onInited; ask the native getters only after that.
        return sInited;
    }

    /** Called by the engine's native side once it has started. */
    public static void onInited() {
        sInited = true;
    }
}
