/*
 * Wraps Android SharedPreferences in static helpers. Most overloads use the file PREFS_NAME, and
 * those taking prefsId open the named file instead. Every helper treats a null context as a no-op,
 * or returns the given default, or "" where there is no default. Types with no native store go
 * through strings in the default file: doubles as decimal text, string lists joined with '#', and
 * serializable maps as Base64 of Java serialization. List keys can get the static prefsSuffix
 * appended, so the same logical key can hold separate values.
 */
package com.bytedance.ttgame.gamelive.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SharedPrefsUtils {
    /**
     * Read only by withProcessSuffix. Null or empty turns suffixing off.
     */
    public static String prefsSuffix;
    /**
     * 默认id
     */
    public static final String PREFS_NAME = "unite_game_live";

    /**
     * Returns "" both for a missing key and for a null context, so a caller can't tell these apart
     * from a stored empty string.
     */
    public static String getString(String key, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            return settings.getString(key, "");
        } else {
            return "";
        }
    }

    public static String getString(String key, Context context, String defaultValue) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            return settings.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }


    public static String getString(String prefsId, String key, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            return settings.getString(key, "");
        } else {
            return "";
        }
    }

    public static String getString(String prefsId, String key, Context context, String defaultValue) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            return settings.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }


    /**
     * As with every typed getter here, the platform throws ClassCastException if the key holds a
     * value of another type.
     */
    public static int getInt(String prefsId, String key, Context context, int def) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            return settings.getInt(key, def);
        } else {
            return def;
        }
    }


    public static long getLong(String prefsId, String key, Context context, long def) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            return settings.getLong(key, def);
        } else {
            return def;
        }
    }

    public static boolean getBoolean(String key, Context context, boolean defaultValue) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            return settings.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String prefsId, String key, Context context, boolean defaultValue) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            return settings.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static long getLong(String key, Context context, long defaultValue) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            return settings.getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static float getFloat(String key, Context context, float defaultValue) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            return settings.getFloat(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static int getInt(String key, Context context, int defaultValue) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            return settings.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Parses the text that putDouble writes. A missing key reads as "", which parseDouble rejects,
     * so the default comes back. For example "2.5" gives 2.5 and "abc" gives defaultValue.
     */
    public static double getDouble(String key, Context context, double defaultValue) {
        String longBitsString = getString(key, context, "");
        double doubleValue;
        try {
            doubleValue = Double.parseDouble(longBitsString);
        } catch (NumberFormatException ex) {
            doubleValue = defaultValue;
        }
        return doubleValue;
    }


    /**
     * The removal is written in the background through apply, so a reader in another process may
     * still see the old value for a short time.
     */
    public static void remove(String prefsId, String key, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            settings.edit().remove(key).apply();
        }
    }

    /**
     * Empties the whole named file, not only keys this class wrote.
     */
    public static void clear(String prefsId, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            settings.edit().clear().apply();
        }
    }

    public static void putInt(String key, int value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            settings.edit().putInt(key, value).apply();
        }
    }

    public static void putBoolean(String prefsId, String key, boolean value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            settings.edit().putBoolean(key, value).apply();
        }
    }


    public static void putLong(String key, long value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            settings.edit().putLong(key, value).apply();
        }
    }

    public static void putFloat(String key, float value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            settings.edit().putFloat(key, value).apply();
        }
    }

    /**
     * String.valueOf of a double gives text that parseDouble turns back into exactly the same
     * value. For example 0.1 is stored as "0.1", and NaN as "NaN".
     */
    public static void putDouble(String key, double value, Context context) {
        if (context != null) {
            putString(key, String.valueOf(value), context);
        }
    }


    public static void putString(String prefsId, String key, String value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            settings.edit().putString(key, value).apply();
        }
    }

    public static void putInt(String prefsId, String key, int value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            settings.edit().putInt(key, value).apply();
        }
    }

    public static void putLong(String prefsId, String key, long value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefsId, 0);
            settings.edit().putLong(key, value).apply();
        }
    }

    public static void putString(String key, String value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            settings.edit().putString(key, value).apply();
        }
    }

    /**
     * Unlike the put methods, commit writes to disk before it returns and blocks the caller. Its
     * success flag is ignored.
     */
    public static void commitString(String key, String value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            settings.edit().putString(key, value).commit();
        }
    }

    public static void putBoolean(String key, boolean value, Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            settings.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Returns an empty list for a null context but null for a missing or empty value, so callers
     * must handle both. String.split drops trailing empty strings, so the final '#' adds no extra
     * element.
     */
    public static ArrayList<String> getStringList(String key, Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        String gsonString = settings.getString(key, "");
        if ("".equals(gsonString)) {
            return null;
        } else {
            // An element that itself contains '#' comes back as several elements.
            String[] ids = gsonString.split("#");
            return new ArrayList<>(Arrays.asList(ids));
        }
    }

    /**
     * getStringList
     *
     * @param shouldSuffix: 是否追加后缀
     */
    public static ArrayList<String> getStringList(String key, Context context, boolean shouldSuffix) {
        // The key is changed first, so reads and writes with the same flag meet under the same
        // suffixed key.
        key = withProcessSuffix(key, shouldSuffix);
        return getStringList(key, context);
    }

    /**
     * putStringList
     *
     * @param shouldSuffix: 是否追加后缀
     */
    public static void putStringList(String key, List<String> mList, Context context, boolean shouldSuffix) {
        key = withProcessSuffix(key, shouldSuffix);
        putStringList(key, mList, context);
    }


    /**
     * Each element is followed by '#'. For example ["a", "", "b"] is stored as "a# #b#" and reads
     * back as ["a", " ", "b"].
     */
    public static void putStringList(String key, List<String> mList, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A null list writes nothing, so any earlier value under the key is kept. An empty list is
        // stored as "", which reads back as null.
        if (mList != null) {
            String vName = "";
            for (String a : mList) {
                // An empty element is stored as a single space. Without it, "a##" would lose the
                // empty entry when split, and an empty element at the start would give a string
                // that starts with '#'. It reads back as " ", not "".
                if ("".equals(a)) {
                    vName = vName + " ";
                } else {
                    vName = vName + a;
                }
                vName = vName + "#";
            }
            SharedPreferences.Editor et = settings.edit();
            et.putString(key, vName);
            et.apply();
        }
    }

    /**
     * A null map writes nothing. Any failure, such as a key or value that can't be serialized, is
     * swallowed, so the previous stored value stays.
     */
    public static <K extends Serializable, V extends Serializable> void putSerializableMap(Context context, String key, Map<K, V> maps) {
        // 序列化map
        try {
            putObject(context, key, maps);
        } catch (Exception ex) {

        }
    }

    /**
     * The cast is unchecked because of erasure, so a stored map of other key or value types only
     * fails later, in the caller. A missing value or any read failure gives null.
     */
    public static <K extends Serializable, V extends Serializable> Map<K, V> getSerializableMap(Context context, String key) {
        // 反序列化map
        try {
            return (Map<K, V>) getObject(context, key);
        } catch (Exception ex) {

        }
        return null;
    }


    /**
     * Stores under the default file, through putString. Checked exceptions such as
     * NotSerializableException leave through sneakyThrow without being declared.
     */
    private static void putObject(Context context, String key, Object object) {
        if (object == null) {
            return;
        }
        // 序列化存储
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Base64 编码
            byte[] encryptedBytes = baos.toByteArray();
            // Base64 output is ASCII, so building the String with the default charset keeps every
            // byte.
            String encyptedString = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
            baos.close();
            oos.close();
            putString(key, encyptedString, context);
        } catch (Throwable throwable) {
            sneakyThrow(throwable);
        }
    }


    /**
     * Reads the same default-file key that putObject writes. A missing or empty value returns null
     * before any decoding.
     */
    private static Object getObject(Context context, String key) {
        try {
            String encyptedString = getString(key, context);
            if (encyptedString == null || "".equals(encyptedString)) {
                return null;
            }
            // Base64 解码
            byte[] decryptedBytes = Base64.decode(encyptedString.getBytes(), Base64.DEFAULT);
            // 反序列化读取缓存
            ByteArrayInputStream bais = new ByteArrayInputStream(decryptedBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            bais.close();
            ois.close();
            return obj;
        } catch (Throwable throwable) {
            sneakyThrow(throwable);
            return null; // Statement is never reached
        }
    }

    /**
     * Adds the suffix only when asked and when the suffix is set, and only if the key doesn't
     * already contain it anywhere. With suffix "push", "list" becomes "list_push" and "list_push"
     * stays as it is.
     */
    private static String withProcessSuffix(String key, boolean shouldSuffix) {
        if (shouldSuffix && prefsSuffix != null && !prefsSuffix.isEmpty()) {
            if (!key.contains(prefsSuffix)) {  // key 尚未包含后缀时才拼接
                key += "_" + prefsSuffix;
            }
        }
        return key;
    }

    /**
     * Erasure turns the cast to T into a no-op, so the original throwable is thrown unchanged
     * while the compiler treats it as unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
