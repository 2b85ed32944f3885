package com.engin;

import android.util.Log;

/**
 * Stand-in for the Unity engine's message bridge (the engine is not rebuilt here): each message for
 * the game is logged under the tag "UnityMessenger".
 */
public class UnityMessenger {
    public static void onDataDidChange(String json) {
        Log.i("UnityMessenger", json);
    }
}
