/*
 * Makes Play Core's SplitCompat install the app's split modules by reflection, either for an
 * activity or for a service, and sets WebView's data directory suffix only on API level 28 and
 * above. Each method logs its failures instead of throwing them, so callers can invoke them even
 * when SplitCompat isn't packaged in the app.
 */
package com.bytedance.ttgame.module.webview.api.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class Aabutil {

    /**
     * Installs for the Application first and then calls installActivity for the activity itself.
     * ClassNotFoundException, NoSuchMethodException and invocation failures are only logged.
     */
    public static void checkInject(Activity activity) {
        try {
            Class<?> clszz = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
            Method method = clszz.getDeclaredMethod("install", new Class[]{Context.class});
            // Both methods are static, so invoke gets a null receiver.
            method.invoke((Object) null, new Object[]{activity.getApplication()});
            Method method2 = clszz.getDeclaredMethod("installActivity", new Class[]{Context.class});
            method2.invoke((Object) null, new Object[]{activity});
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AabUtil", "checkInject(" + activity + ") didn't find SplitCompat");
        }
    }

    /**
     * The service variant does only the application-level install. It has no per-component second
     * step.
     */
    public static void checkInject(Service service) {
        try {
            Class clszz = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
            Method method = clszz.getDeclaredMethod("install", new Class[]{Context.class});
            method.invoke((Object) null, new Object[]{service.getApplication()});
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AabUtil", "checkInject(" + service + ") didn't find SplitCompat");
        }

    }

    /**
     * Returns true when the suffix was applied, and also below API 28 where nothing is attempted.
     * It returns false only when the call threw, for example with WebView's IllegalStateException
     * once a WebView already exists in this process.
     */
    public static boolean setWebViewDataDirectorySuffix(String suffix) {
        boolean ans = true;
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                WebView.setDataDirectorySuffix(suffix);
                Log.d("gsdk_webview_service", "setDataDirectorySuffix success");
                return ans;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("gsdk_webview_service", "setDataDirectorySuffix fail");
            } catch (Throwable e) {
                e.printStackTrace();
                Log.d("gsdk_webview_service", "setDataDirectorySuffix fail");
            }
            ans = false;
            return ans;
        }
        return ans;
    }
}
