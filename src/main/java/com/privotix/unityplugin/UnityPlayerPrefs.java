package com.privotix.unityplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Reads and writes the Unity engine's PlayerPrefs store, the preferences file
 * "<package>.v2.playerprefs". As the engine does, keys and string values are stored URL-encoded,
 * and integers as ints.
 */
public class UnityPlayerPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    private static Object read(Context context, String key) {
        return prefs(context).getAll().get(Uri.encode(key));
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(Uri.encode(key));
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        Object value = read(context, key);
        return value instanceof String ? Uri.decode((String) value) : defaultValue;
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(Uri.encode(key), Uri.encode(value)).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return (int) getLong(context, key, defaultValue);
    }

    /** A long is kept by the C# side as an int or as its decimal text. */
    public static long getLong(Context context, String key, long defaultValue) {
        Object value = read(context, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(Uri.decode((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(Uri.encode(key)).apply();
    }
}
