package com.talnero.sdkshare.utils;

import android.content.Context;
import android.os.Binder;

import java.io.Closeable;

public class ShareCommonUtils {

    /**
     * The package of the app whose binder call is being served, or null (none, or unknown uid).
     */
    public static String getCallingPackage(Context context) {
        String[] packages = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        return packages == null || packages.length == 0 ? null : packages[0];
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }
}
