// Stand-in for the maker's crash SDK (Npth, not served): native crash capture needs the SDK's native library, which is not here;
// starting it only records that it was asked for.
package com.bytedance.crash.nativecrash;

import android.content.Context;
import android.util.Log;

public class NativeImpl {
    private static volatile boolean sStarted;

    public static void startMonitorNativeCrash(Context context) {
        sStarted = true;
        Log.d("Npth", "native crash monitor requested (no native library in this build)");
    }
}
