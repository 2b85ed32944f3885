package com.unity.melteno;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixnotia.admediation.common.DGAdUtils;

/**
 * Runtime permission checks and requests for the game.
 */
public class Permissions {
    /**
     * Results come back to the activity's onRequestPermissionsResult with this code, which tells
     * these requests apart from others.
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * UnityGame.setContext must have run first; until then sContext is null.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(UnityGame.sContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the activity in front for the permissions. */
    public static void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(DGAdUtils.getActivity(), permissions, REQUEST_CODE);
    }
}
