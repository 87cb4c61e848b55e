package com.weltara.sdk.service.crash;

import android.util.Log;

import com.weltara.sdk.api.crash.Logger;

/**
 * Static logging entry. Lines go to the Logger that SetLogService registered, and to
 * android.util.Log while none is registered.
 */
public class LogService {
    private static volatile Logger sLogger;

    public static void SetLogService(Logger logger) {
        sLogger = logger;
    }

    public static void I(String tag, String message) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.I(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public static void E(String tag, String message) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.E(tag, message);
        } else {
            Log.e(tag, message);
        }
    }
}
