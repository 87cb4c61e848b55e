package com.privotix.unityplugin.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.privotix.unityplugin.Utile;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device and text helpers for the launch reports.
 */
public class Util {
    public static String formatString(String format, Object... arguments) {
        if (format == null || arguments == null || arguments.length == 0) {
            return format;
        }
        try {
            return String.format(format, arguments);
        } catch (Throwable e) {
            return format;
        }
    }

    public static String md5(String text) {
        return text == null ? "" : Utile.MD5(text).toLowerCase(Locale.ROOT);
    }

    private static String networkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Throwable e) {
            return "";
        }
    }

    /** Mobile country code: the first three digits of the network operator. */
    public static String getMcc(Context context) {
        String operator = networkOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** Mobile network code: the digits after the country code. */
    public static String getMnc(Context context) {
        String operator = networkOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    /** ConnectivityManager's type of the active network, or -1 when there is none. */
    public static long getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null || !info.isConnected() ? -1 : info.getType();
        } catch (Throwable e) {
            return -1;
        }
    }

    /** The MAC address of wlan0, or "" where the system hides it. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            // no interface list
        }
        return "";
    }

    public static String getMACMD5(Context context) {
        String mac = getMacAddress();
        return mac.isEmpty() ? "" : md5(mac);
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getCPUType(Context context) {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
