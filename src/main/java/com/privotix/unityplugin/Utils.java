package com.privotix.unityplugin;

import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    private static final String TAG = "Utils";

    /** Copies an asset to dir/name, creating dir. Returns false when any step fails. */
    public static boolean CopyAsset(AssetManager assetManager, String assetPath, String dir, String name) {
        try {
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                return false;
            }
            try (InputStream in = assetManager.open(assetPath);
                 OutputStream out = new FileOutputStream(new File(folder, name))) {
                byte[] buf = new byte[16384];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "CopyAsset, " + assetPath + ", Throwable: " + e);
            return false;
        }
    }

    /** True when the Build properties are those of an emulator image. */
    public static boolean CheckEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || "vbox86".equals(Build.HARDWARE);
    }
}
