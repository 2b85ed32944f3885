package com.lanvavo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixnotia.admediation.common.DGAdFileHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Helpers the game engine reaches through JNI: its context, device ids, the UI thread and file reading.
 */
public class FGHelper {
    private static Context sContext;
    private static String sIDFA;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void setContext(Context context) {
        // Keeps the application context, so an activity passed in is not held.
        sContext = context.getApplicationContext();
    }

    /** The advertising id; on Android this is the OAID. */
    public static void setIDFA(String idfa) {
        sIDFA = idfa;
    }

    public static String getSSAID(Context context) {
        // Since Android 8 this id differs per signing key and user; it can be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The IMEI, or "" when it cannot be read (no READ_PHONE_STATE, or Android 10 and later). */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        // Always posted, even from the main thread, so there it runs only after the current work
        // returns.
        sMainHandler.post(runnable);
    }

    /** The whole file as UTF-8 text, or "" when it cannot be read. */
    public static String getFileData(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Gives "" on failure, where getAssetFileData gives null; callers must check for each.
            return "";
        }
    }

    public static String getAssetFileData(Context context, String assetPath) {
        return DGAdFileHelper.readAssetFileData(context, assetPath);
    }
}
