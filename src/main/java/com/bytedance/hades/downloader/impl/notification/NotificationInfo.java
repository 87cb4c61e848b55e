/*
 * Mutable snapshot of a download's byte counts, status and business type that is handed to
 * notification listeners. The display name is resolved lazily.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.hades.downloader.impl.util.DownloadUtil;

public class NotificationInfo {
    public long curBytes;
    public long totalBytes;
    public String fileName;
    public String notificationName;
    public int status;
    public int bizType;

    /**
     * Listeners keep the notification on failure or pause only for DOWNLOAD; for TGRP and
     * MULTI_DOWNLOAD they remove it.
     */
    public @interface BizType {
        //普通下载业务通知
        int DOWNLOAD = 0;
        int TGRP = 1;
        int MULTI_DOWNLOAD = 2;
    }


    public NotificationInfo() {
    }

    public NotificationInfo(long curBytes, long totalBytes, int status, int bizType) {
        this.curBytes = curBytes;
        this.totalBytes = totalBytes;
        this.status = status;
        this.bizType = bizType;
    }

    /**
     * Falls back to the file name and then the app name, and caches the result. Later calls
     * therefore return the first resolved name even if fileName changes afterwards.
     */
    public String getNotificationName(Context context) {
        if (TextUtils.isEmpty(notificationName)) {
            if (!TextUtils.isEmpty(fileName)) {
                notificationName = fileName;
            } else {
                notificationName = DownloadUtil.getAppName(context);
            }
        }
        return notificationName;
    }

}
