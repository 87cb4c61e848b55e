/*
 * Sets up sharing of game resource folders with other devices. It installs a ShareCallback that
 * offers the resource folders that exist, matches every device, forbids imports while the Unity
 * activity is alive, and rejects files whose names contain temporary keywords. Settings live in a
 * private SharedPreferences file. loadConfig writes them from JSON, and onServiceCreate reads them
 * once to build the callback, so settings loaded after the callback is installed are not picked up
 * by this class in the same process.
 */
package com.weltara.sdk.shareit.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.talnero.sdkshare.Device;
import com.talnero.sdkshare.ShareCallback;
import com.talnero.sdkshare.ShareCallbackHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ShareItShare {

    private static final String TAG = "ShareItShare";

    private static final String SP_NAME = "mufsdk_shareit";
    private static final String SP_SHARE_ENABLE = "share_enable";
    private static final String SP_SHARE_TMPRES_KEYWORDS = "share_keywords";
    private static final String SP_SHARE_RECIPIENT = "share_recipient";

    /**
     * Name fragments that mark a file as temporary. The list starts with three defaults, and
     * initKeywords replaces it whole when stored keywords exist.
     */
    private static final LinkedList<String> TMP_KEYWORDS = new LinkedList<>();

    /**
     * Non-null once a callback is installed, which makes onServiceCreate install it only once.
     */
    private static ShareCallback shareCallback;

    /**
     * Cached reflective handle to the Unity player's current-activity field, looked up lazily
     * under the class lock.
     */
    private static Field unityActivityField;

    static {
        TMP_KEYWORDS.add("tmp");
        TMP_KEYWORDS.add("temp");
        TMP_KEYWORDS.add("hotfix");
    }

    public static void onServiceCreate(final Context context) {
        if (shareCallback != null) {
            return;
        }
        // When sharing is disabled, the holder is cleared and shareCallback stays null, so a later
        // call checks the setting again.
        if (!isEnable(context)) {
            ShareCallbackHolder.setCallback(shareCallback = null);
            return;
        }
        // Keywords are loaded before the callback exists because acceptFile reads TMP_KEYWORDS.
        initKeywords(context);
        ShareCallback callback = new ShareCallback() {
            @Override
            public List<String> onPrepareShareFiles() {
                return ShareItShare.onPrepareShareFiles(context);
            }

            @Override
            public boolean isMatch(Device device) {
                return ShareItShare.isMatch(device);
            }

            @Override
            public boolean isForbidImport() {
                // Import is forbidden whenever isGameRunning reports true, including when that
                // check itself fails.
                return isGameRunning();
            }

            @Override
            public boolean acceptFile(File file) {
                return isAddRes(file);
            }
        };
        ShareCallbackHolder.setCallback(shareCallback = callback);
    }

    static void loadConfig(Context context, String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        // debug is set before the steps that follow, so once sandbox is parsed a later failure is
        // logged, while malformed JSON leaves debug false and fails silently.
        boolean debug = false;
        boolean enable;
        String keywords, log;
        try {
            JSONObject json = new JSONObject(config);
            debug = json.optInt("sandbox", 0) == 1;
            // A missing share_enable counts as enabled. For example,
            // {"sandbox":1,"share_enable":0} stores false, and because it gives no keywords the
            // stored keywords stay unchanged.
            enable = json.optInt(SP_SHARE_ENABLE, 1) == 1;
            keywords = json.optString(SP_SHARE_TMPRES_KEYWORDS, "");
            setEnable(context, enable);
            setKeywords(context, keywords);
        } catch (Exception e) {
            log = e.toString();
            if (debug)
                Log.e(TAG, "LoadConfig, Exception: " + log);
        }
    }

    private static void setEnable(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_SHARE_ENABLE, enable).apply();
    }

    public static boolean isEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_SHARE_ENABLE, true);
    }

    private static void setKeywords(Context context, String keywords) {
        // An empty string never clears the stored keywords; the previous list stays in place.
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(SP_SHARE_TMPRES_KEYWORDS, keywords).apply();
    }

    private static String getKeywords(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_SHARE_TMPRES_KEYWORDS, "");
    }

    /**
     * 设置标示位，即本次为资源接收方
     */
    public static void setASRecipient(Context context, boolean isRecipient) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_SHARE_RECIPIENT, isRecipient).apply();
    }

    public static boolean isRecipient(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_SHARE_RECIPIENT, false);
    }

    /**
     * 检查资源目录是否存在，资源根路径优先通过 DeviceEnvironment.GetPersistentAssetsDataPath 获取，
     * 获取不到时使用 Preference 中缓存的路径拼接 "/dragon2017/assets/"
     * <p>
     * 若资源根路径不存在，则返回null
     *
     * @return 返回所有存在的可共享文件夹路径，没有则返回null
     */
    private static List<String> onPrepareShareFiles(Context context) {
        if (!isEnable(context)) {
            return null;
        }

        // The folder names are appended to the base path with no separator, so the base must end
        // with one, as the fallback path does.
        String dirs[] = {"Art", "Audio", "Document", "Scenes", "TextAsset", "UI"};
        String dataPath = null;
        try {
            // Looked up by reflection; any failure leaves dataPath null, and the code falls
            // through to the preference fallback.
            Class<?> dEnvClass = Class.forName("com.privotix.unityplugin.DeviceEnvironment");
            Method method = dEnvClass.getMethod("GetPersistentAssetsDataPath");
            dataPath = (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(dataPath)) {
            SharedPreferences sp = context.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);
            dataPath = sp.getString("__x__PersistPath_x__KEY__", "");
            if (!TextUtils.isEmpty(dataPath))
                dataPath = dataPath + File.separator + "dragon2017" + File.separator + "assets" + File.separator;
            else
                dataPath = null;
        }
        if (TextUtils.isEmpty(dataPath)) {
            return null;
        }
        // Stays null unless at least one folder exists, so callers get null, not an empty list,
        // when nothing can be shared.
        List<String> list = null;
        for (int i = 0; i < dirs.length; ++i) {
            String path = dataPath + dirs[i];
            File file = new File(path);
            if (file.exists()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(path);
            }
        }
        Log.d(TAG, "onPrepareShareFiles");
        return list;
    }

    /**
     * 所有设备都视为匹配
     */
    private static boolean isMatch(Device device) {
        return true;
    }

    public static boolean isGameRunning() {
        synchronized (ShareItShare.class) {
            // A failed lookup leaves the field null, and the lookup is retried on the next call.
            if (unityActivityField == null) {
                try {
                    unityActivityField = Class.forName("com.unity3d.player.UnityPlayer").getDeclaredField("currentActivity");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Starts as true, so any failure, including a null field, reports the game as running
            // and forbids import.
            boolean running = true;
            try {
                running = unityActivityField.get(null) != null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return running;
        }
    }

    /**
     * 文件名中包含临时关键字的文件不接收，关键字列表为空时也不接收
     */
    public static boolean isAddRes(File file) {
        if (TMP_KEYWORDS.isEmpty()) {
            return false;
        }
        if (file == null || !file.exists()) {
            return false;
        }
        String path = file.getName();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only the file name is checked, as a plain substring. With the defaults, "ui_temp.bundle"
        // is rejected because it contains "temp", while "hero.ab" is accepted.
        for (String k : TMP_KEYWORDS) {
            if (path.contains(k)) {
                return false;
            }
        }
        return true;
    }

    private static void initKeywords(Context context) {
        String keywords = getKeywords(context);
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        // Entries are not trimmed, so "tmp, cache" yields " cache" with a leading space. An empty
        // entry, as in "a,,b", matches every name and rejects all files.
        String range[] = keywords.split(",");
        TMP_KEYWORDS.clear();
        TMP_KEYWORDS.addAll(Arrays.asList(range));
    }
}
