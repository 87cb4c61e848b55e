package com.privotix.unityplugin.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the pictures of a notification into one folder, each file named after the text behind
 * the URL's last '/', the name NotificationStyleHelper reads it by. A file appears only when it is
 * complete.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    public interface DownloadCallback {
        void OnFinish();
    }

    /**
     * Downloads the URLs one after another on a worker thread. OnFinish is called exactly once, on
     * another thread, when all downloads have ended (failed ones included) or timeoutMs has passed.
     */
    public static void downloadImages(List<String> urls, final String dir, final int timeoutMs, final DownloadCallback cb) {
        final List<String> list = urls == null ? new ArrayList<String>() : new ArrayList<>(urls);
        final CountDownLatch done = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                for (String url : list) {
                    download(url, dir, timeoutMs);
                }
                done.countDown();
            }
        }, TAG).start();
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (!done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                        Log.w(TAG, "downloadImages, timed out after " + timeoutMs + "ms");
                    }
                } catch (InterruptedException e) {
                    Log.w(TAG, "downloadImages, interrupted");
                }
                if (cb != null) {
                    cb.OnFinish();
                }
            }
        }, TAG + "-wait").start();
    }

    private static void download(String url, String dir, int timeoutMs) {
        HttpURLConnection conn = null;
        File tmp = null;
        try {
            File folder = new File(dir);
            folder.mkdirs();
            File target = new File(folder, url.substring(url.lastIndexOf('/') + 1));
            tmp = new File(folder, target.getName() + ".part");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download, " + url + ", HTTP " + conn.getResponseCode());
                return;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[16384];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            if (!tmp.renameTo(target)) {
                Log.w(TAG, "download, cannot rename to " + target);
            }
        } catch (Throwable e) {
            Log.w(TAG, "download, " + url + ", Throwable: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (tmp != null) {
                tmp.delete();
            }
        }
    }
}
