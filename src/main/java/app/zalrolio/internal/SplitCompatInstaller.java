/*
 * Installs Play Core's SplitCompat for the Application behind an Activity or Service. SplitCompat
 * is looked up by reflection, so this class loads and runs whether or not that library is present.
 * Both overloads call the static install(Context) with the Application. Any failure, including
 * ClassNotFoundException when the library is absent, is printed and logged as a warning instead of
 * thrown.
 */
package app.zalrolio.internal;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class SplitCompatInstaller {
    /*
     * Installs SplitCompat through reflection, if the Play Core library is present.
     */
    public static void installSplitCompat(Activity activity) {
        try {
            Class<?> splitCompatCls = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
            Method installMethod = splitCompatCls.getDeclaredMethod("install", Context.class);
            // The receiver is null because install is static. Passing the Application rather than
            // the Activity applies the install to the application context.
            installMethod.invoke(null, activity.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GumihoAabUtil", "checkInject(" + activity + ") didn't find SplitCompat");
        }
    }

    public static void installSplitCompat(Service service) {
        try {
            Class<?> splitCompatCls = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
            Method installMethod = splitCompatCls.getDeclaredMethod("install", Context.class);
            // Same lookup as the Activity overload, using the Service's Application as the
            // context.
            installMethod.invoke(null, service.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GumihoAabUtil", "checkInject(" + service + ") didn't find SplitCompat");
        }
    }
}
