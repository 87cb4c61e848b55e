package com.bytedance.ttgame.module.rn.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfoUtil {
    private static PackageInfo info(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(info(context).getLongVersionCode());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return info(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
