package com.privotix.unityplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The ABI folder name under comlibs/ for this app's native libraries, with the same coding as
 * DynamicSOLoader.GetPrefixFolderNameByPlatform (x86, armeabi-v7a, arm64-v8a; armeabi-v7a when
 * unknown), but from any Context.
 */
public class CPUArch {
    private static final String TAG = "CPUArch";

    public static String getFolderName(Context context) {
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            String dir = ai == null || ai.nativeLibraryDir == null ? "" : ai.nativeLibraryDir.toLowerCase();
            if (dir.contains("x86")) {
                return "x86";
            } else if (dir.contains("arm64")) {
                return "arm64-v8a";
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "getFolderName, Throwable: " + throwable.toString());
        }
        return "armeabi-v7a";
    }
}
