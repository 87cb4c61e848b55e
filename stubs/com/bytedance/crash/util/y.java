// Stand-in for the maker's crash SDK (Npth, not served): logs the SDK's own errors.
package com.bytedance.crash.util;

import android.util.Log;

public class y {
    public static void e(Throwable t) {
        Log.e("Npth", "error", t);
    }
}
