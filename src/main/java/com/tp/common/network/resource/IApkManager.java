/*
 * The contract for managing APK downloads started from ads: queueing, downloading, installing
 * behind a permission check, and clean-up. Taps on the download notification, and its dismissal,
 * come back to it by URL.
 */
package com.tp.common.network.resource;

/**
 * APK downloads started from ads: queue, download, install and clean-up.
 */
public interface IApkManager {
    void addQueue(ApkRequest request);

    boolean isApkExist(String url);

    void download();

    boolean hasInstallPermission();

    void requestInstallPermission();

    void checkPermissionAndInstall(ApkRequest request);

    void install(ApkRequest request);

    void checkAndCleanApk();

    void handleClick(ApkRequest request);

    void onClickNotification(String url);

    void onCleanNotification(String url);

    int getDownloadCount();
}
