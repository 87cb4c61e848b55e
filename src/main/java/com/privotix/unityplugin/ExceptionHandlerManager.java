package com.privotix.unityplugin;

import android.content.Context;

/**
 * Static entry to the process-wide ExceptionHandler.
 */
public class ExceptionHandlerManager {
    public static void SetDebug(boolean debug) {
        ExceptionHandler.getInstance().setDebug(debug);
    }

    public static void Install(Context context) {
        ExceptionHandler.getInstance().install(context);
    }

    public static void Uninstall() {
        ExceptionHandler.getInstance().uninstall();
    }

    public static String GetUncaughtException(boolean deleteFile) {
        return ExceptionHandler.getInstance().getUncaughtException(deleteFile);
    }
}
