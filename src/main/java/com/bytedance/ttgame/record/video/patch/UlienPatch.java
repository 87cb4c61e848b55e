/*
 * Loads the ulien_patch native library at most once per process and points the native config at a
 * cache subdirectory. It then applies the native patch if the native side reports it enabled. The
 * result code is kept in a static, so later init calls return it unchanged. Call setDebug before
 * init, because the debug flag picks the external or internal cache directory and is passed to the
 * native config. isNeedToPatch compares the device model with a lowercase list. setPatchEnable
 * forwards to native code only after the library has loaded.
 */
package com.bytedance.ttgame.record.video.patch;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

public final class UlienPatch {

    private static final String TAG = "GameREC::UlienPatch";

    /**
     * Read only during init; changing it afterwards has no effect.
     */
    private static boolean sDebug = false;

    /**
     * Entries must be lowercase, because the model is lowercased and then matched exactly.
     */
    private static final String[] PATCH_MODLE_LIST = {
            "pixel 6", //Google Pixel 6
    };

    public static final int PATCH_DISABLE_ANGLE = 0;

    private static boolean isLibLoaded = false;
    private static boolean hasPatched = false;
    /**
     * Stays -1 when loading and config succeed but the native side reports the patch disabled.
     * Otherwise it holds -104 for a library load failure, the native config's nonzero code, or
     * nativeApplyPatch's result.
     */
    private static int initStatus = -1;

    public static void setDebug(boolean isDebug) {
        sDebug = isDebug;
    }

    public static int init(Context context) {
        final File cacheDir = sDebug ? context.getExternalCacheDir() : context.getCacheDir();
       return init(cacheDir);
    }
    private synchronized static int init(File cacheDir) {
        // The flag is set before any work, so a failed attempt is never retried; every later call
        // returns the first outcome.
        if (hasPatched) {
            return initStatus;
        }
        hasPatched = true;

        try {
            System.loadLibrary("ulien_patch");
            isLibLoaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to load ulien_video lib", e);
            initStatus = -104; // load lib failed
            return initStatus;
        }

        int ret = initPatchConfig(cacheDir, sDebug);
        if (ret != 0) {
            initStatus = ret;
            Log.e(TAG, "init patch config ret:" + ret);
            return initStatus;
        }

        // nativeApplyPatch runs only when this returns true.
        if (nativeIsEnablePatch()) {
            initStatus = nativeApplyPatch();
        }
        return initStatus;
    }

    public static boolean isNeedToPatch() {

        String model = Build.MODEL.toLowerCase();
        Log.d(TAG, "isNeedToPatch: model=" + model);
        return Arrays.asList(PATCH_MODLE_LIST).contains(model);
    }

    public static void setPatchEnable(int type, int enable) {
        // Calls made before a successful load are ignored, since calling a native method would
        // otherwise throw UnsatisfiedLinkError. The library counts as loaded even when the config
        // step later failed.
        if (!isLibLoaded) return;

        nativeEnablePatch(type, enable);
    }

    private synchronized static int initPatchConfig(File cacheDir, boolean isDebug) {
        File patchDir = new File(cacheDir, "ulien_video_patch");
        // The mkdirs result is ignored, so a directory that already exists is fine.
        patchDir.mkdirs();
        return nativePatchConfig(patchDir.getAbsolutePath(), isDebug);
    }

    private static native void nativeEnablePatch(int type, int enable);
    private native static boolean nativeIsEnablePatch();
    private static native int nativePatchConfig(String cachePath, boolean isDebug);

    private static native int nativeApplyPatch();
}
