package com.bytedance.ttgame.module.rn.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {
    /** "width*height" in pixels. */
    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
