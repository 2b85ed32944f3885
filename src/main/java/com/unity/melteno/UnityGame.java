package com.unity.melteno;

import android.content.Context;

import com.engin.UnityMessenger;

/**
 * The game's bridge between the Android side and the Unity engine.
 */
public class UnityGame {
    static Context sContext;
    static String sLauncherActivityClassName;

    /** The current account id, read by the Unity side as a static field. */
    public static String accountId;

    public static void setContext(Context context, String launcherActivityClassName) {
        // The application context is stored because UserPrefs and Permissions read it statically;
        // call this before either of them.
        sContext = context.getApplicationContext();
        sLauncherActivityClassName = launcherActivityClassName;
    }

    public static void setAccountId(String id) {
        accountId = id;
    }

    /** Tells the game that the player tapped an ad, such as the banner. */
    public static void onUserClickAction() {
        // The payload is fixed: only the key identifies the event, and no ad details are passed
        // on.
        UnityMessenger.onDataDidChange("{\"key\":\"user_click_action\"}");
    }
}
