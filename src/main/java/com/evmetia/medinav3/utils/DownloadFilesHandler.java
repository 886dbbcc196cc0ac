/*
 * Runs each HTTP download on a fresh thread and reports back through a DownloadFilesListener. The
 * start callback fires synchronously on the calling thread, while progress, finish and failure are
 * posted to the main looper. The file is written under getRootFileDownloadFolder and overwrites
 * any file of the same name.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the app's download folder, under the URL's last path segment, off the
 * main thread; the listener hears start, progress (percent) and the end on the main thread.
 */
public class DownloadFilesHandler {

    public interface DownloadFilesListener {
        void onDownloadFinished();

        void onDownloadStart();

        void onDownloadProgress(long progress);

        void onDownloadFail();
    }

    /**
     * Creates the folder when it is missing and returns its path either way.
     */
    public String getRootFileDownloadFolder(Context context) {
        File folder = new File(context.getFilesDir(), "downloads");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public void downloadFile(Context context, final String url, final DownloadFilesListener listener) {
        final File target = new File(getRootFileDownloadFolder(context), Uri.parse(url).getLastPathSegment());
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onDownloadStart();
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 counts as a failure and goes through the catch.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                // Is -1 when the server sends no length; then no progress is reported, only the
                // finish.
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // E.g. 4096 of 8192 bytes gives 50. A post goes out for every buffer,
                            // so the listener may hear the same percent several times.
                            final long percent = done * 100 / total;
                            main.post(() -> listener.onDownloadProgress(percent));
                        }
                    }
                }
                main.post(listener::onDownloadFinished);
            } catch (Exception e) {
                // Removes the partial file, so a failed download leaves nothing behind under that
                // name.
                target.delete();
                main.post(listener::onDownloadFail);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
