package com.bytedance.hades.downloader.impl.util;

import com.bytedance.hades.downloader.R;

/**
 * Resource ids of the download notification.
 */
public class ResourceUtil {

    public static int getDownloadActionId() {
        return R.id.download_action;
    }

    public static int getDownloadDescId() {
        return R.id.download_desc;
    }

    public static int getDownloadIconId() {
        return R.id.download_icon;
    }

    public static int getDownloadProgressId() {
        return R.id.download_progress_new;
    }

    public static int getDownloadResultId() {
        return R.id.download_result;
    }

    public static int getNotificationRootId() {
        return R.id.download_root;
    }

    public static int getDownloadSizeId() {
        return R.id.download_size;
    }

    public static int getDownloadStatusId() {
        return R.id.download_status;
    }

    public static int getDownloadTextId() {
        return R.id.download_text;
    }

    public static int getNotificationLayout() {
        return R.layout.download_notification_layout;
    }

    public static int getNotificationColorId() {
        return R.color.download_notification_material_background_color;
    }

    public static int getNotificationTitleColor() {
        return R.color.download_notification_title_color;
    }

    public static int getNotificationTitleStyle() {
        return R.style.download_style_notification_title;
    }

    public static int getAndroidTextColor() {
        return android.R.attr.textColor;
    }

    public static int getAndroidTextSize() {
        return android.R.attr.textSize;
    }
}
