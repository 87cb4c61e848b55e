/*
 * Static helpers for stream and file I/O, hex encoding, simple string slicing, recursive directory
 * clearing and Android logging; none keeps state between calls.
 */
package com.privotix.unityplugin.res.share;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public final class Utils {

    private Utils() {}

    /**
     * Reads to end of stream in 8 KiB chunks; the stream is left open for the caller to close.
     */
    static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Same loop as readAllBytes but writes straight to out and returns the byte count; neither
     * stream is flushed or closed here.
     */
    static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAllBytes(in), StandardCharsets.UTF_8);
        }
    }

    static void writeText(File file, String content) throws IOException {
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(content);
        }
    }

    /**
     * Formatting a byte with %02x treats negative values as unsigned, so -1 becomes "ff" and 10
     * becomes "0a", always two characters per byte.
     */
    static String toHexLower(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String toHexUpper(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * For "a/b/c" and '/' this returns "c"; without the delimiter the whole string comes back.
     */
    static String substringAfterLast(String s, char delim) {
        int idx = s.lastIndexOf(delim);
        return idx == -1 ? s : s.substring(idx + 1);
    }

    /**
     * For "k=v=w" and "=" this returns "v=w", splitting at the first match; without the delimiter
     * the given fallback is returned.
     */
    static String substringAfter(String s, String delim, String missingDelimiterValue) {
        int idx = s.indexOf(delim);
        return idx == -1 ? missingDelimiterValue : s.substring(idx + delim.length());
    }

    /**
     * n is clamped to the length, so take("hello", 9) gives "hello"; a negative n throws.
     */
    static String take(String s, int n) {
        return s.substring(0, Math.min(n, s.length()));
    }

    static boolean isBlank(String s) {
        return s.trim().isEmpty();
    }

    /**
     * Empties the directory but keeps it. Subdirectories are cleared first because File.delete
     * removes only empty directories, and a null listFiles result ends the call.
     */
    static void clearDirectory(File file) {
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDirectory(child);
            }
            child.delete();
        }
    }

    public static void logD(String tag, String res) {
        Log.d(tag, res);
    }

    public static void logE(String tag, String res) {
        Log.e(tag, res);
    }
}
