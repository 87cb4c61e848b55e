/*
 * Process-wide singleton that registers NotificationItems by task id and forwards posts and
 * cancels to a single DownloadNotificationHandler. Id 0 is refused throughout, matching the
 * handler's use of 0 for "no foreground notification". Changes to the registry happen while
 * holding a lock on the array.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Notification;
import android.content.Context;
import android.util.SparseArray;

public class DownloadNotificationManager {

    private static volatile DownloadNotificationManager instance;

    private final SparseArray<NotificationItem> notificationItemArray = new SparseArray<>();

    private final DownloadNotificationHandler mDownloadNotificationHandler;

    private DownloadNotificationManager() {
        mDownloadNotificationHandler = new DownloadNotificationHandler();
    }

    /**
     * Double-checked locking on a volatile field, so the handler and its notify thread are created
     * only once.
     */
    public static DownloadNotificationManager getInstance() {
        if (instance == null) {
            synchronized (DownloadNotificationManager.class) {
                if (instance == null) {
                    instance = new DownloadNotificationManager();
                }
            }
        }
        return instance;
    }

    public void notify(final Context context, final int id, final int status, final Notification notification) {
        if (context == null || id == 0 || notification == null) {
            return;
        }

        mDownloadNotificationHandler.notify(context, id, notification, status);
    }

    public void cancel(final Context context, final int id) {
        if (context == null || id == 0) {
            return;
        }
        mDownloadNotificationHandler.cancel(context, id);
    }


    public void addNotification(int id, NotificationItem notificationItem) {
        if (id == 0 || notificationItem == null) {
            return;
        }

        synchronized (notificationItemArray) {
            notificationItemArray.put(id, notificationItem);
        }
    }

    /**
     * Returns the removed item, or null when nothing was registered under the id.
     */
    public NotificationItem removeNotification(int id) {
        if (id == 0) {
            return null;
        }

        NotificationItem notificationItem = null;
        synchronized (notificationItemArray) {
            notificationItem = notificationItemArray.get(id);
            if (notificationItem != null) {
                notificationItemArray.remove(id);
            }
        }
        return notificationItem;
    }

    public NotificationItem getNotificationItem(int id) {
        if (id == 0) {
            return null;
        }

        synchronized (notificationItemArray) {
            return notificationItemArray.get(id);
        }
    }

    /**
     * Returns the backing array itself rather than a copy, so later additions and removals show up
     * through it. The handler reads it when picking a new foreground item.
     */
    public SparseArray<NotificationItem> getAllNotificationItems() {
        synchronized (notificationItemArray) {
            return notificationItemArray;
        }
    }

    /**
     * The item is unregistered first, so a later callback for this id builds a fresh item. The
     * cancel then clears both the shown notification and any delayed post.
     */
    public void cancelNotification(final Context context, final int id) {
        removeNotification(id);
        cancel(context, id);
    }


}
