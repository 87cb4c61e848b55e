/*
 * Writes messages to the Android log under one shared tag at debug, info, warn or error level,
 * with each message first built by passing the format string and its arguments to
 * Util.formatString.
 */
package com.lanrevo.sdk;

import android.util.Log;

import com.privotix.unityplugin.device.Util;

public class LanrevoLog {
    private static final String TAG = "MobaGameSDKLog";

    public static void debug(String formatString, Object...argumentsList ) { Log.d(TAG, Util.formatString(formatString,argumentsList)); }

    public static void info(String formatString, Object...argumentsList) {
        Log.i(TAG, Util.formatString(formatString,argumentsList));
    }

    public static void warn(String formatString, Object...argumentsList) {
        Log.w(TAG, Util.formatString(formatString,argumentsList));
    }

    public static void error(String formatString, Object...argumentsList) {
        Log.e(TAG, Util.formatString(formatString,argumentsList));
    }
}
