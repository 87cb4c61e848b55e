package com.bytedance.ttgame.module.rn.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bytedance.react.framework.RNConfig;

import java.io.File;

/**
 * The RN debug switch of debuggable builds: kept in SharedPreferences, or turned on by a
 * files/bundles/debugs folder.
 */
public class RNDebugUtil {
    private static final String PREFS = "ReactKVConfig";
    private static final String KEY = "rn_debug";

    public static boolean isApkDebugable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setRNDebug(Context context, boolean debug) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, debug).apply();
    }

    public static boolean getRNDebug(Context context) {
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static boolean checkDebugFile(Context context) {
        return new File(context.getFilesDir(), RNConfig.RN_DIR_NAME + File.separator + "debugs").isDirectory();
    }
}
