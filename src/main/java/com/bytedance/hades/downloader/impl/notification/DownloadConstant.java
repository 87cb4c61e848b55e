/*
 * Intent actions and extra keys shared between the notification's clickable areas and the service
 * that receives the clicks. The extras carry the task id and the status the notification had when
 * it was last built.
 */
package com.bytedance.hades.downloader.impl.notification;

public class DownloadConstant {

    public static final String ACTION_CLICK_CONTENT = "com.bytedance.hades.downloader.CLICK_CONTENT";
    public static final String ACTION_CLICK_BTN = "com.bytedance.hades.downloader.CLICK_BTN";

    public static final String EXTRA_NOTIFICATION_CLICK_TASK_ID = "extra_notification_click_task_id";
    public static final String EXTRA_NOTIFICATION_CLICK_STATUS = "extra_notification_click_status";
}
