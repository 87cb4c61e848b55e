/*
 * Loads the native library "moba" when the class is first initialised and declares two native
 * entry points into it. DynamicSOLoader is tried first through reflection, with System.loadLibrary
 * as the fallback.
 */
package com.privotix.unityplugin;

import android.content.res.AssetManager;
import android.util.Log;

public class NativeUtility
{
    static
    {
        boolean isLoadSuccess = false;

        try
        {
            // Reflection lets this class load even when DynamicSOLoader is absent; any failure
            // leaves isLoadSuccess false.
            Class<?> clazz = Class.forName("com.privotix.unityplugin.DynamicSOLoader");
            Object _this = clazz.getDeclaredMethod("getInstance").invoke(null);
            isLoadSuccess = (Boolean) clazz.getDeclaredMethod("loadDynamicLibrary", String.class).invoke(_this, "libmoba");
        }
        catch (Throwable e)
        {
            Log.e("NativeUtility", "static, load, Throwable: " + e.toString());
        }

        // If both attempts fail, only a log remains, and the native methods below throw
        // UnsatisfiedLinkError when called.
        if (!isLoadSuccess)
        {
            try
            {
                System.loadLibrary("moba");
            }
            catch (Throwable e)
            {
                Log.e("NativeUtility", "static, loadLibrary, Throwable: " + e.toString());
            }
        }
    }

    public static native void invokeFunctionSetAssetManager(AssetManager assetManager);

    public static native void invokeFunctionPointerLongLong(long pointer, long arg1, long arg2);
}
