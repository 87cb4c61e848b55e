/*
 * Lazily created singleton that reads typed settings through DownloaderImpl.optSetting. Each
 * getter passes the key, its default as a string and a type code: 1 for int, 2 for long, 3 for
 * double, 4 for string and 5 for bool. The numeric getters parse the returned string and fall back
 * to the default on any throwable, such as a value that does not parse.
 */
package com.bytedance.hades.downloader.impl.settings;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

public class DownloadSetting {

    /**
     * Volatile so double-checked locking publishes a fully constructed instance to other threads.
     */
    private static volatile DownloadSetting instance;

    private DownloadSetting() {

    }

    public static DownloadSetting getInstance() {
        if (null == instance) {
            synchronized (DownloadSetting.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (null == instance) {
                    instance = new DownloadSetting();
                }
            }
        }
        return instance;
    }

    public int optInt(String key, int defaultValue) {
        int value;
        try {
            // For example, a returned "abc" throws NumberFormatException, which is caught, and the
            // default is used.
            value = Integer.parseInt(DownloaderImpl.getInstance().optSetting(key, String.valueOf(defaultValue), 1));
        } catch (Throwable e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    public long optLong(String key, long defaultValue) {
        long value;
        try {
            value = Long.parseLong(DownloaderImpl.getInstance().optSetting(key, String.valueOf(defaultValue), 2));
        } catch (Throwable e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    public double optDouble(String key, double defaultValue) {
        double value;
        try {
            value = Double.parseDouble(DownloaderImpl.getInstance().optSetting(key, String.valueOf(defaultValue), 3));
        } catch (Throwable e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    public String optString(String key, String defaultValue) {
        // Unlike the numeric getters this has no catch, so exceptions from optSetting reach the
        // caller.
        return DownloaderImpl.getInstance().optSetting(key, defaultValue, 4);
    }

    public boolean optBool(String key, boolean defaultValue) {
        // The default is sent as "1" or "0", and only an exact "1" reads as true; a returned
        // "true" gives false.
        return "1".equals(DownloaderImpl.getInstance().optSetting(key, defaultValue ? "1" : "0", 5));
    }

}
