/*
 * Classifies the device's current connectivity as a small char code. The system connectivity
 * service is looked up once and cached in a static field. The code is WIFI for a connected Wi-Fi
 * network and MOBILE for any other connected type. A missing, unavailable or disconnected active
 * network, or any thrown error, yields NOT_NETWORK.
 */
package com.bytedance.hades.downloader.impl.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusUtils {
    private static final char MOBILE = 0x2;
    private static final char MOBILE_2G = 0x3;
    private static final char MOBILE_3G = 0x4;
    private static final char MOBILE_4G = 0x5;
    private static final char NOT_NETWORK = 0x0;
    private static final char WIFI = 0x1;

    private static ConnectivityManager sConnectivityManager;

    public static char getNetworkType(Context context) {
        try {
            // The cached manager comes from the first caller's context, and contexts passed on
            // later calls are not used for it.
            if (sConnectivityManager == null) {
                sConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo connectivitylInfo = sConnectivityManager.getActiveNetworkInfo();
            if (connectivitylInfo != null && connectivitylInfo.isAvailable() && connectivitylInfo.isConnected()){
                // Every connected network that is not Wi-Fi, including Ethernet or Bluetooth, is
                // reported as MOBILE.
                if (ConnectivityManager.TYPE_WIFI == connectivitylInfo.getType()){
                    return WIFI;
                }
                else{
                    return MOBILE;
                }
            }
        } catch (Throwable e) {

        }
        return NOT_NETWORK;
    }
}
