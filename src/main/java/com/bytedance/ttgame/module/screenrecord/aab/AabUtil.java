/*
 * Installs Play Core's SplitCompat into the application of an activity or a service. The class is
 * looked up by reflection, so this still runs when that library is absent. Both overloads follow
 * the same steps, and any failure is only printed and logged.
 */
package com.bytedance.ttgame.module.screenrecord.aab;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class AabUtil {

    public static void checkInject(Activity activity) {
        try {
            Class<?> cls = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
            Method method = cls.getDeclaredMethod("install", Context.class);
            // The receiver is null because install is static, and passing the application installs
            // into the app-wide context rather than the single component.
            method.invoke(null, activity.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AabUtil", "checkInject(" + activity + ") didn't find SplitCompat");
        }
    }

    public static void checkInject(Service service) {
        try {
            Class<?> cls = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
            Method method = cls.getDeclaredMethod("install", Context.class);
            method.invoke(null, service.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AabUtil", "checkInject(" + service + ") didn't find SplitCompat");
        }
    }
}
