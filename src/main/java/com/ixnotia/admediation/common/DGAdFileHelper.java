/*
 * Reads a whole bundled asset into a string, for callers such as the mediation config and the
 * engine's file helper.
 */
package com.ixnotia.admediation.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DGAdFileHelper {

    /** The whole asset as UTF-8 text, or null when it cannot be read. */
    public static String readAssetFileData(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 at end of stream and may fill less than the buffer, so only the first
            // n bytes are kept each time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
