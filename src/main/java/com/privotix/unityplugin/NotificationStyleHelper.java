/*
 * Turns a push data map into a styled notification. The three-argument overload loads cached
 * images from external files /notification/, chooses a layout from the numeric "style" value and
 * returns the built notification, or null. The two-argument overload checks the required keys,
 * prepares the builder itself (channel, group, sound), calls the first overload, falls back to
 * BigTextStyle when it gets null, and posts the result. MyFirebaseMessagingService calls only the
 * three-argument overload and supplies its own builder.
 */
package com.privotix.unityplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.Map;

/**
 * 通知样式辅助类
 * 负责根据服务端下发的style参数构建不同样式的推送通知
 */
public class NotificationStyleHelper {
    private static final String TAG = "NotificationStyleHelper";

    /**
     * 根据style构建不同样式的Notification
     * @param context 上下文
     * @param datas 服务端下发的数据
     * @param mBuilder 原始的NotificationCompat.Builder
     * @return Notification 返回null时调用方可用原builder兜底
     */
    public static Notification buildStyledNotification(Context context, Map<String, String> datas, NotificationCompat.Builder mBuilder) {
        // Stays null for an unknown style, for style 2 without a big image, and after any
        // exception.
        Notification notification = null;
        try {
            Bitmap smallIcon = null;
            Bitmap bigIcon = null;
            // A missing "style" key means style 0.
            int style = 0;

            // 解析图片资源
            if (datas.containsKey("image") && !TextUtils.isEmpty(datas.get("image"))) {
                // The file name is the URL's last segment: "a/b/icon.png" gives
                // ".../notification/icon.png"; with no '/' in the URL, lastIndexOf returns -1, +1
                // makes it 0, and the whole string is used.
                String image = context.getExternalFilesDir("") + "/notification/" + datas.get("image").substring(datas.get("image").lastIndexOf('/') + 1);
                File file = new File(image);
                // A file that was never downloaded leaves the bitmap null, and each style below
                // has a branch for that.
                if (file.exists()) {
                    smallIcon = MediaUtil.getBitmapFromPath(image);
                }
            }
            if (datas.containsKey("bigimage") && !TextUtils.isEmpty(datas.get("bigimage"))) {
                String bigImage = context.getExternalFilesDir("") + "/notification/" + datas.get("bigimage").substring(datas.get("bigimage").lastIndexOf('/') + 1);
                File bigFile = new File(bigImage);
                if (bigFile.exists()) {
                    // A failed download of the big image leaves bigIcon null, which makes style 2
                    // return null.
                    bigIcon = MediaUtil.getBitmapFromPath(bigImage);
                }
            }
            if (datas.containsKey("style")) {
                // A non-numeric value throws NumberFormatException, which the catch below turns
                // into a null result.
                style = Integer.parseInt(datas.get("style"));
            }

            // 根据style设置不同的通知样式
            switch (style) {
                case 0:  // 默认样式
                    // With the small image, it serves as both the large icon and the expanded
                    // large icon; no big picture is set.
                    if (smallIcon != null) {
                        mBuilder.setLargeIcon(smallIcon);
                        notification = mBuilder.setStyle(
                                new NotificationCompat.BigPictureStyle()
                                        .bigLargeIcon(smallIcon)
                        ).build();
                    } else {
                        // Without the small image, the body is shown as expandable text.
                        notification = mBuilder.setStyle(
                                new NotificationCompat.BigTextStyle().bigText(datas.get("body"))
                        ).build();
                    }
                    break;
                case 1:  // bigtext
                    final String body = datas.get("body");
                    // containsKey is used, so a "longbody" key present with a null value yields
                    // null text rather than the body.
                    final String longBody = datas.containsKey("longbody") ? datas.get("longbody") : body;
                    notification = mBuilder.setStyle(
                            new NotificationCompat.BigTextStyle().bigText(longBody)
                    ).build();
                    break;
                case 2:  // 大图样式
                    if (bigIcon != null) {
                        // smallIcon may be null here, which leaves the large icon unset while the
                        // big picture still shows.
                        mBuilder.setLargeIcon(smallIcon);
                        notification = mBuilder.setStyle(
                                new NotificationCompat.BigPictureStyle()
                                        .bigLargeIcon(smallIcon)
                                        .bigPicture(bigIcon)
                        ).build();
                    } else {
                        // 不强制降级，让调用方决定
                        notification = null;
                    }
                    break;
                case 3:  // 自定义布局
                    final String packageName = context.getPackageName();
                    // Layout and view ids are looked up by name at run time; getIdentifier returns
                    // 0 for any that are missing.
                    final int customNotificationLayoutResId = context.getResources().getIdentifier(
                            "moba_custom_notification", "layout", packageName);

                    RemoteViews customNotification = new RemoteViews(packageName, customNotificationLayoutResId);
                    // Text colour follows the night-mode setting at build time: white in night
                    // mode, black otherwise.
                    boolean isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                    customNotification.setTextViewText(context.getResources().getIdentifier("custom_not_title", "id", packageName), datas.get("title"));
                    customNotification.setTextViewText(context.getResources().getIdentifier("custom_not_content", "id", packageName), datas.get("body"));
                    customNotification.setTextColor(context.getResources().getIdentifier("custom_not_content", "id", packageName), isNightMode ? Color.WHITE : Color.BLACK);
                    customNotification.setTextColor(context.getResources().getIdentifier("custom_not_title", "id", packageName), isNightMode ? Color.WHITE : Color.BLACK);
                    // Only the collapsed view gets the background image; the expanded view built
                    // below has text alone.
                    if (smallIcon != null) {
                        customNotification.setImageViewBitmap(context.getResources().getIdentifier("custom_not_bg", "id", packageName), smallIcon);
                    }
                    RemoteViews customNotificationBig = new RemoteViews(packageName, customNotificationLayoutResId);
                    customNotificationBig.setTextViewText(context.getResources().getIdentifier("custom_not_title", "id", packageName), datas.get("title"));
                    customNotificationBig.setTextViewText(context.getResources().getIdentifier("custom_not_content", "id", packageName), datas.get("body"));
                    customNotificationBig.setTextColor(context.getResources().getIdentifier("custom_not_content", "id", packageName), isNightMode ? Color.WHITE : Color.BLACK);
                    customNotificationBig.setTextColor(context.getResources().getIdentifier("custom_not_title", "id", packageName), isNightMode ? Color.WHITE : Color.BLACK);
                    // The large icon is cleared so that only the custom views carry images, with
                    // the system decoration wrapped around them.
                    notification = mBuilder.setCustomContentView(customNotification)
                            .setCustomBigContentView(customNotificationBig)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setLargeIcon((Bitmap) null)
                            .build();
                    break;

                default:
                    // Any other style value returns null.
                    break;
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "buildStyledNotification, Throwable: " + e.toString());
            }
            // builder状态可能被部分修改，让调用方处理
            notification = null;
        }
        return notification;
    }

    /**
     * 构建并直接发送带样式的通知（含fallback兜底逻辑）
     */
    public static void buildStyledNotification(Context context, Map<String, String> datas) {
        try {
            // 检查必需字段
            if (!datas.containsKey("title") || !datas.containsKey("body") || !datas.containsKey("channel_id")) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "buildStyledNotification, missing required fields: " + datas);
                }
                return;
            }

            final String title = datas.get("title");
            final String body = datas.get("body");
            final String channel_id = datas.get("channel_id");
            // 获取name参数，如果没有则使用默认值
            final String name = datas.containsKey("name") ? datas.get("name") : "defaultName";
            
            int notificationIcon = context.getResources().getIdentifier("not", "drawable", context.getPackageName());

            // 创建PendingIntent用于点击跳转
            PendingIntent contentIntent = PushNotification.getHandleNotificationPendingIntent(context,name);
            // The id is taken before building, so a call that fails later still uses up one id.
            int notificationId = PushNotification.incNotifacationId();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            NotificationCompat.Builder mBuilder;
            // From API 26 (O) the builder uses the channel and high priority; below it, defaults
            // for sound and lights and private visibility apply instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 使用 Channel
                mBuilder = new NotificationCompat.Builder(context, channel_id);
                mBuilder.setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setTicker(title)
                        .setSmallIcon(notificationIcon)
                        .setGroup("_NOTIFACATIONS_")
                        .setChannelId(channel_id)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_HIGH);
            } else {
                // Android 8.0 以下版本
                mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setTicker(title)
                        .setSmallIcon(notificationIcon)
                        .setGroup("_NOTIFACATIONS_")
                        .setVisibility(Notification.VISIBILITY_PRIVATE)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            }

            // 处理声音
            if (datas.containsKey("sound")) {
                final String soundValue = datas.get("sound");
                // An empty value or "0" keeps the default sound; any other value is parsed as a
                // Uri. From API 26 the channel's sound settings take precedence over this.
                if (!TextUtils.isEmpty(soundValue) && !"0".equals(soundValue)) {
                    try {
                        mBuilder.setSound(Uri.parse(soundValue));
                    } catch (Exception e) {
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "buildStyledNotification, invalid sound: " + e.toString());
                        }
                    }
                }
            }

            // 传入builder进行样式处理
            final Notification notification;
            // The already configured builder is styled in place, so the fallback below reuses it
            // with whatever the helper changed.
            Notification styled = buildStyledNotification(context, datas, mBuilder);
            // Fallback example: style 2 with no downloaded big image returns null, so the body is
            // shown as big text instead.
            if (styled == null) {
                // fallback：直接用BigTextStyle兜底
                notification = mBuilder.setStyle(
                        new NotificationCompat.BigTextStyle().bigText(body)
                ).build();
            } else {
                notification = styled;
            }

            // 发送通知
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notification);
            }

        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "buildStyledNotification (full), Throwable: " + e.toString());
            }
        }
    }
}
