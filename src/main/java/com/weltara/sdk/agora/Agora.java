package com.weltara.sdk.agora;

import android.content.Context;
import android.util.Log;

import com.google.android.play.core.splitinstall.SplitInstallHelper;

public final class Agora
{
    private static final String TAG = "Agora";
    
    private static boolean mDebug = false;
    
    public static void SetDebug(boolean debug)
    {
        mDebug = debug;
    }
    
    /**
     * Returns false if either library fails to load. Throwable is caught, so link errors are
     * reported here instead of propagating.
     */
    public static boolean Init(Context context)
    {
        boolean result = true;
        try
        {
            // The wrapper loads before the JNI library, and a failure here skips the second load.
            SplitInstallHelper.loadLibrary(context, "agoraSdkCWrapper");
            SplitInstallHelper.loadLibrary(context, "agora-rtc-sdk-jni");
        }
        catch (Throwable e)
        {
            result = false;
            if (mDebug)
            {
                Log.e(TAG, "Init, Throwable: " + e.toString());
            }
        }
        return result;
    }
}
