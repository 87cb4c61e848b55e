/*
 * Static front that forwards each call to one registered ICrash collector. Until SetCrashInstance
 * is called, every method does nothing: IsEnable returns false and GetDeviceId returns "".
 */
package com.welteren.crashlytics;

import android.app.Activity;

public class CrashMgr {
    private static ICrash sCrash = null;
    public static void SetDebug(boolean debug) {
        if (sCrash == null) {
            return;
        }
        sCrash.setDebug(debug);
    }

    public static boolean IsEnable() {
        if (sCrash == null) {
            return false;
        }
        return sCrash.isEnable();
    }

    public static void SetEnable(boolean enable) {
        if (sCrash == null) {
            return;
        }
        sCrash.setEnable(enable);
    }

    /**
     * Any nonzero value enables collection; 0 disables it.
     */
    public static void SetEnable(int value) {
        if (sCrash == null) {
            return;
        }
        sCrash.setEnable(value != 0);
    }

    public static void AddTags(String tags) {
        if (sCrash == null) {
            return;
        }
        sCrash.addTags(tags);
    }

    public static String GetDeviceId() {
        if (sCrash == null) {
            return "";
        }
        return sCrash.getDeviceId();
    }

    public static void InitConfig(Activity activity, String initConfig) {
        if (sCrash == null) {
            return;
        }
        sCrash.initConfig(activity, initConfig);
    }

    /**
     * The first instance registered wins; later calls are ignored, so the collector cannot be
     * replaced.
     */
    public static void SetCrashInstance(ICrash instance){
        if (sCrash != null) {
            return;
        }
        sCrash = instance;
    }
}
