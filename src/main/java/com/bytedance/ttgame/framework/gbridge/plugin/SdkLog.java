package com.bytedance.ttgame.framework.gbridge.plugin;

import android.util.Log;

public class SdkLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
