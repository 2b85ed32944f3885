/*
 * run works on a worker thread. It marks the request loading, asks the server only for the bytes
 * after those the temp file already holds, and streams them in 8 KB chunks, telling the listener
 * at the start, on each chunk, and then on success, failure or cancel. cancel sets a volatile
 * flag, which the read loop checks before writing each chunk, so another thread can end the
 * download. The request goes back to idle on success, failure and stop, and to paused on pause.
 */
package com.tp.common.network.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one APK into "<path>.temp", resuming from what is already there, keeps its full length
 * in "<path>.log", and renames it to "<path>.apk" when complete. It can be paused (2) or stopped
 * (3) between two reads.
 */
public class ApkBaseLoader implements Runnable {
    public static final int CANCEL_PAUSE = 2;
    public static final int CANCEL_STOP = 3;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final ApkRequest request;
    private final DownloadListener listener;
    /**
     * 0 means keep going. Any other value ends the loop, and only CANCEL_STOP throws away the
     * partial file.
     */
    private volatile int cancelType;

    public ApkBaseLoader(ApkRequest request, DownloadListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void cancel(int type) {
        cancelType = type;
    }

    @Override
    public void run() {
        request.loading();
        String path = FileUtils.getResourcePath(request.url);
        File temp = new File(path + ".temp");
        File log = new File(path + ".log");
        // Bytes left by an earlier paused run become the resume point: 4096 bytes on disk give
        // "bytes=4096-".
        long done = temp.isFile() ? temp.length() : 0;
        // A URL that OkHttp cannot request ("" or market://) fails here, inside the try, as an HTTP
        // error does.
        try (Response response = CLIENT.newCall(new Request.Builder().url(request.url)
                .header("Range", "bytes=" + done + "-").build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("http " + response.code());
            }
            // A 206 means the server honoured the range, so the new bytes extend the temp file.
            // Any other success sends the whole file, so the count resets to 0 and the temp file
            // is overwritten.
            boolean append = response.code() == 206;
            if (!append) {
                done = 0;
            }
            // Full length is the resume offset plus this response's length, e.g. 4096 + 10000 =
            // 14096; the log file keeps that total.
            long length = done + response.body().contentLength();
            Files.write(log.toPath(), String.valueOf(length).getBytes(StandardCharsets.UTF_8));
            listener.onStartBefore(request, done, length);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The check comes after a read but before the write, so the chunk just read is
                    // dropped and done still matches the temp file's length.
                    if (cancelType != 0) {
                        cancelled(temp, log, done, length);
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(request, done, length);
                }
            }
            // The .apk name is given only after the stream has been fully written.
            if (!temp.renameTo(new File(path + ".apk"))) {
                throw new IOException("rename failed");
            }
            log.delete();
            request.idle();
            listener.onSuccess(request, done);
        } catch (IOException | IllegalArgumentException e) {
            // On failure the temp and log files stay on disk, so a later run resumes from them.
            request.idle();
            listener.onFailed(request, e.getMessage());
        }
    }

    /**
     * Stop deletes the partial file and its log and returns the request to idle. Pause keeps both
     * files, so the next run resumes, and marks the request paused. In both cases the listener
     * gets the bytes done, the full length and the cancel type.
     */
    private void cancelled(File temp, File log, long done, long length) {
        if (cancelType == CANCEL_STOP) {
            temp.delete();
            log.delete();
            request.idle();
        } else {
            request.pause();
        }
        listener.onCancel(request, done, length, cancelType);
    }

    public interface DownloadListener {
        void onStartBefore(ApkRequest request, long id, long length);

        void onSuccess(ApkRequest request, long id);

        void onProgress(ApkRequest request, long id, long size);

        void onFailed(ApkRequest request, String message);

        void onCancel(ApkRequest request, long id, long size, int type);
    }
}
