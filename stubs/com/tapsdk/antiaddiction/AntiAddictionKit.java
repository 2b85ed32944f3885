package com.tapsdk.antiaddiction;

/**
 * Stand-in for TapTap's anti-addiction kit (TapSDK; no registry serves it): it keeps whether the
 * player is in the game, the state during which the real kit counts play time.
 */
public class AntiAddictionKit {
    public static boolean inGame;

    public static void enterGame() {
        inGame = true;
    }
}
