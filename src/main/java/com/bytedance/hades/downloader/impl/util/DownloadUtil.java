package com.bytedance.hades.downloader.impl.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class DownloadUtil {

    /**
     * The application label, or "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Error code of an IO failure: -509001 unknown host, -509002 connect refused, -509003 timeout,
     * -509004 SSL, -509005 interrupted, -509000 any other IOException.
     */
    public static int parseIOException(IOException e) {
        if (e instanceof UnknownHostException) {
            return -509001;
        }
        if (e instanceof ConnectException) {
            return -509002;
        }
        if (e instanceof SocketTimeoutException) {
            return -509003;
        }
        if (e instanceof SSLException) {
            return -509004;
        }
        if (e instanceof InterruptedIOException) {
            return -509005;
        }
        return -509000;
    }
}
