/*
 * Calls the Play Core SplitCompat install methods by reflection, so the library is needed only at
 * run time. If the class or a method is missing, or the call fails, it prints the stack trace,
 * logs a warning and returns normally. For an activity it installs on the application first and
 * then on the activity itself.
 */
package com.bytedance.ttgame.gamelive.framework.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class SplitCompatInstaller {
    public static void installSplitCompat(Service service) {
        try {
            Class SplitCompatClazz = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
            Method install = SplitCompatClazz.getDeclaredMethod("install", Context.class);
            install.invoke(null, service.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AabUtil", "checkInject(" + service + ") didn't find SplitCompat");
        }
    }

    public static void installSplitCompat(Activity activity) {
        try {
            Class SplitCompatClazz = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
            Method install_context = SplitCompatClazz.getDeclaredMethod("install", Context.class);
            install_context.invoke(null, activity.getApplication());
            Method install_activity = SplitCompatClazz.getDeclaredMethod("installActivity", Context.class);
            install_activity.invoke(null, activity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AabUtil", "checkInject(" + activity + ") didn't find SplitCompat");
        }
    }
}
