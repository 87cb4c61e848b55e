/*
 * Maps one task's download lifecycle callbacks onto its NotificationItem, creating and registering
 * the item the first time it is needed. Start and success rebuild the notification, progress goes
 * through the item's throttle, and cancel removes the notification. Failure and pause rebuild it
 * for plain downloads but remove it for the other two business types.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.content.Context;

public class NotificationListener implements INotificationListener {

    private final Context mContext;
    private final int mId;

    public NotificationListener(Context context, int id) {
        mContext = context;
        mId = id;
    }

    @Override
    public void OnStart(NotificationInfo info) {
        updateNotification(info);
    }

    @Override
    public void OnProgress(NotificationInfo info) {
        updateNotificationProgress(info);
    }

    @Override
    public void OnFail(NotificationInfo info) {
        // A bizType outside 0, 1 and 2 makes failure and pause do nothing.
        if (info.bizType == 0) {
            updateNotification(info);
        } else if (info.bizType == 2 || info.bizType == 1) {
            DownloadNotificationManager.getInstance().cancelNotification(mContext, mId);
        }
    }

    @Override
    public void OnPause(NotificationInfo info) {
        if (info.bizType == 0) {
            updateNotification(info);
        } else if (info.bizType == 2 || info.bizType == 1) {
            DownloadNotificationManager.getInstance().cancelNotification(mContext, mId);
        }
    }

    @Override
    public void OnSuccess(NotificationInfo info) {
        updateNotification(info);
    }

    @Override
    public void OnCancel(NotificationInfo info) {
        DownloadNotificationManager.getInstance().cancelNotification(mContext, mId);
    }

    private void updateNotification(NotificationInfo info){
        if (info == null) {
            return;
        }

        NotificationItem notificationItem = obtainNotificationItem(info);
        notificationItem.setTotalBytes(info.totalBytes);
        // On completion (-3) the current bytes are set to the total, so the saved progress is
        // full.
        if (info.status == -3) {
            notificationItem.setCurBytes(info.totalBytes);
        } else {
            notificationItem.setCurBytes(info.curBytes);
        }
        notificationItem.refreshStatus(info.status);
    }

    private void updateNotificationProgress(NotificationInfo info){
        if (info == null) {
            return;
        }
        NotificationItem notificationItem = obtainNotificationItem(info);
        notificationItem.refreshProgress(info.curBytes, info.totalBytes);
    }

    private NotificationItem obtainNotificationItem(NotificationInfo info) {
        NotificationItem notificationItem = DownloadNotificationManager.getInstance().getNotificationItem(mId);
        if (notificationItem == null) {
            // The item's title is fixed here from the name resolved on the first callback, and
            // later callbacks do not change it.
            notificationItem = new NotificationItem(mContext, mId, info.getNotificationName(mContext));
            DownloadNotificationManager.getInstance().addNotification(mId, notificationItem);
        }
        return notificationItem;
    }
}
