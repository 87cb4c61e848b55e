package com.bytedance.react.framework.core;

import android.util.Log;

/**
 * Logs through the host's logger when one is set on BRNManager, else through android.util.Log.
 */
public class BRNLogger {
    public static void d(String tag, String msg) {
        BRNManager.LoggerHelper logger = BRNManager.newInstance().getLogger();
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        BRNManager.LoggerHelper logger = BRNManager.newInstance().getLogger();
        if (logger != null) {
            logger.i(tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        BRNManager.LoggerHelper logger = BRNManager.newInstance().getLogger();
        if (logger != null) {
            logger.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
