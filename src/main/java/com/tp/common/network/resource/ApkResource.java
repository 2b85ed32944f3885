/*
 * Reads an APK archive's package name through the PackageManager and checks whether that package
 * is installed. A file that can't be parsed gives null and counts as not installed.
 */
package com.tp.common.network.resource;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * What a downloaded APK file installs, and whether that package is on the device.
 */
public class ApkResource {
    public static String getApkPackageName(Context context, File apk) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        return info == null ? null : info.packageName;
    }

    public static boolean isApkInstalled(Context context, File apk) {
        String packageName = getApkPackageName(context, apk);
        if (packageName == null) {
            return false;
        }
        try {
            // If the lookup throws NameNotFoundException the package is absent; if it returns, the
            // package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
