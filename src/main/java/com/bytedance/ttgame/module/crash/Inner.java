/*
 * Points the Npth crash library at a native library directory, using the app's own
 * nativeLibraryDir when the argument is empty.
 */
package com.bytedance.ttgame.module.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.crash.Npth;

public class Inner {
    public static void reloadNativeLibraryDir(Context context, String nativeLibraryDir) {
        try {
            // A null or empty argument falls back to the application info; if the context is also
            // null, nothing is set.
            if (TextUtils.isEmpty(nativeLibraryDir)) {
                if (context != null) {
                    nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
                }
            }
            if (nativeLibraryDir != null) {
                Npth.setNativeLibraryDir(nativeLibraryDir);
                Log.d("npth", "reloadNativeLibraryDir: " + nativeLibraryDir);
            }
        } catch (Throwable t) {
            Log.d("npth", "reloadNativeLibraryDir failed");
            t.printStackTrace();
        }
    }
}
