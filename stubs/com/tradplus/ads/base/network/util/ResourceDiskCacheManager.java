package com.tradplus.ads.base.network.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for TradPlus's creative disk cache (TradPlus is not served by any registry): one folder
 * per resource type under the app's cache folder, one file per key.
 */
public class ResourceDiskCacheManager {
    private static ResourceDiskCacheManager sInstance;
    private final File root;

    private ResourceDiskCacheManager(Context context) {
        root = new File(context.getApplicationContext().getCacheDir(), "tp_resource");
    }

    public static synchronized ResourceDiskCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceDiskCacheManager(context);
        }
        return sInstance;
    }

    public File getFile(int type, String key) {
        return new File(new File(root, String.valueOf(type)), key);
    }

    public FileInputStream getFileInputStream(int type, String key) {
        File file = getFile(type, key);
        try {
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes to a temporary file first, so a half-written download never shows as cached.
     */
    public boolean saveNetworkInputStreamToFile(int type, String key, InputStream inputStream) {
        File file = getFile(type, key);
        File temp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }
}
