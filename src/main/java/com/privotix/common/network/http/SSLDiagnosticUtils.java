package com.privotix.common.network.http;

import android.content.Context;
import android.os.Build;

import com.privotix.unityplugin.AppInfo;

import java.util.Arrays;

import javax.net.ssl.SSLContext;

/**
 * What the HTTP layer needs to know about the device when TLS fails: the app context for the
 * bundled certificates, and a one-line account of the device's TLS support for the error report.
 */
class SSLDiagnosticUtils {

    static Context getApplicationContext() {
        return AppInfo.getApplicationContext();
    }

    static String collectDeviceSSLInfo() {
        StringBuilder info = new StringBuilder();
        info.append("sdk: ").append(Build.VERSION.SDK_INT)
                .append(", model: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
        try {
            SSLContext context = SSLContext.getDefault();
            info.append(", provider: ").append(context.getProvider().getName())
                    .append(", supported: ").append(Arrays.toString(context.getSupportedSSLParameters().getProtocols()))
                    .append(", enabled: ").append(Arrays.toString(context.getDefaultSSLParameters().getProtocols()));
        } catch (Exception e) {
            info.append(", ssl: ").append(e);
        }
        return info.toString();
    }
}
