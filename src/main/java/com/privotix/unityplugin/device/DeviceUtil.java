package com.privotix.unityplugin.device;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaDrm;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.privotix.unityplugin.Utile;

import java.util.Locale;
import java.util.UUID;

/**
 * The device's facts (instance fields, read once by the constructor) and its ids (statics, kept
 * for the whole process once loaded).
 */
public class DeviceUtil {
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    public static String androidId = "";
    public static String macShortMd5 = "";
    private static String sAdvertisingId = "";

    public String abi;
    public String deviceManufacturer;
    public String deviceName;
    public String hardwareName;
    public String deviceType;
    public String displayHeight;
    public String displayWidth;
    public String screenDensity;
    public String screenFormat;
    public String screenSize;
    public String country;
    public String language;
    public String buildName;
    public String osName;
    public String osVersion;
    public String playAdId = "";

    public DeviceUtil(Context context) {
        abi = Util.getCPUType(context);
        deviceManufacturer = Build.MANUFACTURER;
        deviceName = Build.MODEL;
        hardwareName = Build.HARDWARE;
        Configuration configuration = context.getResources().getConfiguration();
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        deviceType = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        displayHeight = String.valueOf(metrics.heightPixels);
        displayWidth = String.valueOf(metrics.widthPixels);
        screenDensity = String.valueOf(metrics.densityDpi);
        screenFormat = (configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK)
                == Configuration.SCREENLAYOUT_LONG_YES ? "long" : "normal";
        screenSize = size == Configuration.SCREENLAYOUT_SIZE_SMALL ? "small"
                : size == Configuration.SCREENLAYOUT_SIZE_LARGE ? "large"
                : size == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "xlarge" : "normal";
        Locale locale = Locale.getDefault();
        country = locale.getCountry();
        language = locale.getLanguage();
        buildName = Build.DISPLAY;
        osName = "android";
        osVersion = Build.VERSION.RELEASE;
    }

    /** Reads the Play advertising id; it blocks, so callers run it off the main thread. */
    public void reloadPlayIds(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && info.getId() != null && !info.isLimitAdTrackingEnabled()) {
                sAdvertisingId = info.getId();
            }
        } catch (Throwable e) {
            // No Play services: the id stays unknown.
        }
        playAdId = sAdvertisingId;
    }

    /** Loads the ids that need no Play services. */
    public static void reloadNonPlayIds(Context context) {
        androidId = Util.getAndroidId(context);
        macShortMd5 = Util.getMACMD5(context);
    }

    public static String getAndroidID() {
        return androidId;
    }

    public static String getAdvertisingID() {
        return sAdvertisingId.isEmpty() ? "none" : sAdvertisingId;
    }

    /** No app-set id source is in the build. */
    public static String getAppSetID() {
        return "";
    }

    /** No OAID provider (a Chinese-market id service) is in the build. */
    public static String getOAID() {
        return "";
    }

    /** The Widevine device id, hashed. */
    public static String getDRMID() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            return Util.md5(Utile.toHexString(id).toLowerCase(Locale.ROOT));
        } catch (Throwable e) {
            return "";
        } finally {
            if (drm != null) {
                drm.release();
            }
        }
    }

    public static String getMacAddress() {
        return Util.getMacAddress();
    }

    /** A stable id for this install on this device: the android id with the build's fingerprint. */
    public static String getDeviceUniqueID() {
        return Util.md5(androidId + Build.FINGERPRINT);
    }
}
