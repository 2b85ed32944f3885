package com.tp.common.network.resource;

import android.content.Context;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.util.FileUtil;

import java.io.File;

/**
 * Where downloaded APKs are kept: the app's files folder "tp_apk", one name per URL; the caller
 * adds ".temp", ".log" or ".apk".
 */
public class FileUtils {
    public static String getSaveDirectory() {
        Context context = GlobalTradPlus.getInstance().getContext();
        // "" when GlobalTradPlus has no context yet; the folder is not created here.
        return context == null ? "" : new File(context.getFilesDir(), "tp_apk").getPath();
    }

    public static String getResourcePath(String url) {
        // The same URL always gives the same name, which lets a later run find its .temp and .log.
        return getSaveDirectory() + File.separator + FileUtil.hashKeyForDisk(url);
    }
}
