package com.privotix.unityplugin;

import android.content.Context;

/**
 * ABI folder name under comlibs/ for the running architecture, e.g. "arm64-v8a".
 */
public class CPUArch {

    public static String getFolderName(Context context) {
        return DynamicSOLoader.GetPrefixFolderNameByPlatform().replace("/", "");
    }
}
