/*
 * Builds notification builders and helpers for download notifications. On API 26 and above each
 * builder is tied to one of two channels, created on first use and cached in static fields: a
 * silent default-importance channel, or a high-importance vibrating one for ids -3 and -1. It also
 * checks whether the app's notification title color matches the stock title style, turns byte
 * counts into text with 1024-based units, and looks up the app icon.
 */
package com.bytedance.hades.downloader.impl.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;

import java.text.DecimalFormat;

/**
 * 通知相关
 */
public class NotificationUtil {

    /**
     * Notification channel ID
     */
    private static final String DEFAULT_CHANNEL_ID = "id_download_default";
    private static final String STRONG_CHANNEL_ID = "id_download_strong";
    private static final String DEFAULT_CHANNEL_NAME = "channel_download";

    private static NotificationChannel mNotificationChannel;
    private static NotificationChannel mStrongNotificationChannel;
    /**
     * Binary units: MB is 1048576 and TB is 1024 to the fourth power, which still fits in a long.
     */
    private static final long KB = 1024;
    private static final long MB = KB * KB;
    private static final long GB = MB * KB;
    private static final long TB = GB * KB;

    public static Notification.Builder getNotificationBuilder(final Context context, final int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT < 26) {
            builder = new Notification.Builder(context);
            // Before API 26 there are no channels, so ids -3 and -1 get the default sound,
            // vibration and lights directly.
            if (id == -3 || id == -1) {
                //降级的通知声音和震动
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        } else {
            String channelId = null;
            //区别通知，适配 8.0
            if (id == -3 || id == -1) {
                //降级的通知声音和震动
                channelId = getStrongNotificationChannelId(context);
            } else {
                channelId = getNotificationChannelId(context);
            }
            try {
                // If this two-argument constructor is absent at runtime, the catch below falls
                // back to the builder without a channel.
                builder = new Notification.Builder(context, channelId);
            } catch (NoSuchMethodError noSuchMethodError) {
                builder = new Notification.Builder(context);
            }
        }
        return builder;
    }

    private static String getNotificationChannelId(final Context context) {
        try {
            if (null == mNotificationChannel) {
                mNotificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                // The default channel plays no sound and shows no badge.
                mNotificationChannel.setSound(null, null);
                mNotificationChannel.setShowBadge(false);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mNotificationChannel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The ID is returned even if creating the channel threw.
        return DEFAULT_CHANNEL_ID;
    }

    private static String getStrongNotificationChannelId(final Context context) {
        try {
            if (null == mStrongNotificationChannel) {
                // Uses the same display name as the default channel but high importance with
                // vibration.
                mStrongNotificationChannel = new NotificationChannel(STRONG_CHANNEL_ID, DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mStrongNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mStrongNotificationChannel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return STRONG_CHANNEL_ID;
    }

    /**
     * Returns true only above KITKAT_WATCH, with a context, when the color from the title color
     * resource equals the text color of the notification title style. A null context or any
     * failure gives false.
     */
    public static boolean isMaterialNotification(final Context context) {
        boolean isStockColor = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && null != context) {
            TypedArray ta = null;
            try {
                int colorId = ResourceUtil.getNotificationTitleColor();
                int actualColor = context.getResources().getColor(colorId);
                // check style
                final int[] arr = new int[2];
                arr[0] = ResourceUtil.getAndroidTextColor();
                arr[1] = ResourceUtil.getAndroidTextSize();
                ta = context.obtainStyledAttributes(ResourceUtil.getNotificationTitleStyle(),
                        arr);
                // Index 0 is the first requested attribute, the text color, and 0 is used if it is
                // unset.
                int stockColor = ta.getColor(0, 0);
                if (actualColor == stockColor) {
                    isStockColor = true;
                }
            } catch (Throwable e) {
            } finally {
                // The TypedArray is recycled in finally so it is released even after a failure.
                if (null != ta) {
                    try {
                        ta.recycle();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return isStockColor;
    }

    public static String bytesToHuman(long bytes) {
        return bytesToHuman(bytes, true);
    }

    public static String bytesToHuman(long bytes, boolean showDecimal) {
        long[] digitGroups = new long[] { TB, GB, MB, KB, 1 };
        String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        // Zero and negative values both give "0 B".
        if (bytes < 1) {
            return 0 + " " + units[units.length - 1];
        } else {
            String result = null;
            // The first unit not larger than bytes is chosen; since the last divider is 1 and
            // bytes is at least 1, result is never null. For example, 1536 gives 1.5 and then "1.5
            // KB", or "2 KB" without decimals.
            for (int i = 0; i < digitGroups.length; i++) {
                long divider = digitGroups[i];
                if (bytes >= divider) {
                    result = format(bytes, divider, units[i], showDecimal);
                    break;
                }
            }
            return result;
        }
    }

    private static String format(long value, long divider, String unit, boolean showDecimal) {
        double result = divider > 1 ? (double) value / (double) divider : (double) value;
        // GB and TB always keep up to two decimals, and "#.##" drops trailing zeros, so exactly 2
        // GB prints "2 GB".
        if (showDecimal || "GB".equals(unit) || "TB".equals(unit)) {
            return new DecimalFormat("#.##").format(result) + " " + unit;
        } else {
            return new DecimalFormat("#").format(result) + " " + unit;
        }
    }

    /**
     * Returns the icon resource id from ApplicationInfo, or 0 for a null context, a missing
     * package or any failure.
     */
    public static int getAppIcon(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = manager == null ? null : manager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return applicationInfo.icon;
            }
        } catch (Throwable e) {
        }

        return 0;
    }
}
