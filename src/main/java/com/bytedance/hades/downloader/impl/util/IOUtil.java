package com.bytedance.hades.downloader.impl.util;

import java.io.Closeable;

public class IOUtil {

    /**
     * Closes c, ignoring null and any failure.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable ignored) {
        }
    }
}
