/*
 * Runs every notification post and cancel on one background handler thread and rate-limits them.
 * Progress posts (status 4) are dropped while they fall inside the window after an important post.
 * Every other status is posted at most once per window, and is delayed when needed; a newer post
 * for the same id replaces the one still waiting. The first ongoing notification is promoted to
 * the download service's foreground notification. When that notification is cancelled, another
 * tracked item is re-posted so it can take over. The foreground state is held in static fields, so
 * every instance shares it.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.service.IDownloadServiceHandler;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;

class DownloadNotificationHandler {

    /**
     * Minimum gap in milliseconds between important posts, and how long progress posts are held
     * back after one.
     */
    private static final long NOTIFY_TIME_WINDOW = 900;

    private static long sNotifyTimeWindow = NOTIFY_TIME_WINDOW;

    private NotificationManager mNotificationManager;
    private ThreadWithHandler mNotifyThreadHandler;

    /**
     * Time the most recent important post was scheduled to appear. It can lie in the future
     * because it includes the delay, and progress posts are dropped until the window after it has
     * passed.
     */
    private volatile static long sLastImportantNotifyTimestamp;

    /**
     * Cleared when the foreground notification is cancelled while the service was not in
     * foreground. Nothing in this class sets it back, so no later notification is promoted.
     */
    private static boolean sAllowStartForeground = true;
    /**
     * Latest time any notification was posted or scheduled to post; important posts are delayed to
     * keep a full window after it.
     */
    private static volatile long sLastNotifyTimestamp;
    private static int sForegroundId = -1; //-1初始状态(不设前台) 0尚未设前台 >0表示使用该id的notification设为前台

    /**
     * Important notifications waiting for their delayed post, keyed by id. Access is synchronized
     * on the array itself because cancel touches it from the caller's thread.
     */
    private final SparseArray<Notification> pendingImportantNotify = new SparseArray<>(2);

    private final IDownloadServiceHandler downloadServiceHandler;

    public DownloadNotificationHandler() {
        createNotifyHandlerThread();
        // The setting defaults to 1, so promotion is enabled unless the setting turns it off. The
        // -1 check keeps any foreground id already chosen by an earlier instance.
        if (DownloadSetting.getInstance().optInt("download_service_foreground", 1) == 1) {
            if (sForegroundId == -1) {
                sForegroundId = 0;
            }
        }

        downloadServiceHandler = DownloadComponentManager.getDownloadServiceHandler();
    }

    private NotificationManager getNotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    private void createNotifyHandlerThread() {
        if (mNotifyThreadHandler == null) {
            mNotifyThreadHandler = new ThreadWithHandler("DownloaderNotifyThread");
            mNotifyThreadHandler.start();
        }
    }

    void notify(final Context context, final int id, final Notification notification, final int status) {
        // Id 0 is rejected because sForegroundId uses 0 to mean that no foreground notification is
        // set.
        if (mNotifyThreadHandler == null || context == null || id == 0 || notification == null) {
            return;
        }

        mNotifyThreadHandler.post(() -> {
            NotificationManager notificationManager = getNotificationManager(context);
            if (notificationManager != null) {
                // Example: an important post lands at t=1000. A progress post at 1500 is dropped
                // and not queued, while one at 1901 goes through.
                if (status == 4) {
                    // download
                    if (System.currentTimeMillis() - sLastImportantNotifyTimestamp > sNotifyTimeWindow) {
                        doNotify(notificationManager, id, notification);
                    }
                } else if (status == -2
                        || status == -3) {
                    // pause success
                    doImportantNotify(notificationManager, id, notification);
                } else {
                    //pending, fail
                    doImportantNotify(notificationManager, id, notification);
                }
            }
        });
    }

    /**
     * The pending entry is removed at once on the caller's thread, so a delayed post already
     * scheduled finds nothing and does not bring the notification back. The system cancel is
     * queued behind earlier posts on the notify thread.
     */
    void cancel(final Context context, final int id) {
        if (mNotifyThreadHandler == null || context == null || id == 0) {
            return;
        }
        synchronized (pendingImportantNotify) {
            pendingImportantNotify.remove(id);
        }
        mNotifyThreadHandler.post(() -> {
            NotificationManager notificationManager = getNotificationManager(context);
            if (notificationManager != null) {
                doCancel(notificationManager, id);
            }
        });
    }

    private void doImportantNotify(final NotificationManager notificationManager, final int notificationId, final Notification notification) {
        synchronized (pendingImportantNotify) {
            int index = pendingImportantNotify.indexOfKey(notificationId);
            // If a delayed post is already waiting for this id, only its notification is swapped.
            // The scheduled runnable will then show just the newest one.
            if (index >= 0 && index < pendingImportantNotify.size()) {
                pendingImportantNotify.setValueAt(index, notification);
                return;
            }
        }

        // Example: the last post was at t=10000 and now is 10300, so the delay is 900-300 = 600
        // ms. If the last post is scheduled in the future the delay can exceed the window, so it
        // is capped at 20000 ms.
        long delayInterval = sNotifyTimeWindow - (System.currentTimeMillis() - sLastNotifyTimestamp);
        if (delayInterval <= 0) {
            delayInterval = 0L;
        }
        if (delayInterval > 20000L) {
            delayInterval = 20000L;
        }

        // Both timestamps move to when this post will actually appear, so the next important post
        // queues behind it and progress posts stay held back.
        sLastNotifyTimestamp = sLastImportantNotifyTimestamp = System.currentTimeMillis() + delayInterval;

        if (delayInterval <= 0) {
            doNotify(notificationManager, notificationId, notification);
        } else {

            if (mNotifyThreadHandler == null) {
                return;
            }

            synchronized (pendingImportantNotify) {
                pendingImportantNotify.put(notificationId, notification);
            }

            mNotifyThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performImportantNotify(notificationManager, notificationId);
                }
            }, delayInterval);
        }
    }

    /**
     * The entry is taken and removed under the lock. A null entry means cancel removed it in the
     * meantime, so nothing is shown.
     */
    private void performImportantNotify(NotificationManager notificationManager, int notificationId) {
        Notification lastImportantNotification = null;
        synchronized (pendingImportantNotify) {
            Notification notification = pendingImportantNotify.get(notificationId);
            pendingImportantNotify.remove(notificationId);
            lastImportantNotification = notification;
        }
        if (lastImportantNotification != null) {
            doNotify(notificationManager, notificationId, lastImportantNotification);
        }
    }

    private void doNotify(final NotificationManager notificationManager, final int notificationId, Notification notification) {
        if (needStartForeground(notificationId, notification)) {
            try {
                // Promotion happens only while the service is alive and not already in foreground.
                // Otherwise sForegroundId stays 0, and a later ongoing notification can try again.
                if (sForegroundId == 0 && downloadServiceHandler != null) {
                    if (downloadServiceHandler.isServiceAlive() && !downloadServiceHandler.isServiceForeground()) {
                        sForegroundId = notificationId;
                        downloadServiceHandler.startForeground(notificationId, notification);
                    }

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (sForegroundId == notificationId && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
            doCancel(notificationManager, notificationId);
        }

        try {
            long now = System.currentTimeMillis();
            // The timestamp only moves forward, so a future time scheduled by doImportantNotify is
            // kept.
            if (sLastNotifyTimestamp < now) {
                sLastNotifyTimestamp = now;
            }
            notificationManager.notify(notificationId, notification);
        } catch (Throwable e) {

        }
    }

    private void doCancel(final NotificationManager notificationManager, final int notificationId) {
        // Cancelling the foreground notification clears the id and stops foreground mode, removing
        // its notification, before the system cancel.
        if (sForegroundId == notificationId) {
            sForegroundId = 0;
            try {
                // When the service was not actually in foreground, promotion is switched off, and
                // the hand-off below is then skipped.
                if (downloadServiceHandler != null && !downloadServiceHandler.isServiceForeground()) {
                    sAllowStartForeground = false;
                }
                if (downloadServiceHandler != null) {
                    downloadServiceHandler.stopForeground(true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                notificationManager.cancel(notificationId);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (!sAllowStartForeground) {
                return;
            }

            try {
                //notification中的前台service被关闭
                //寻找未被取消的任一task
                NotificationItem last = null;
                SparseArray<NotificationItem> downloadingSparseArray = DownloadNotificationManager.getInstance().getAllNotificationItems();
                if (downloadingSparseArray != null) {
                    // Scans from the highest index down; a SparseArray keeps keys sorted, so the
                    // largest id is tried first. sForegroundId is already 0 here, so the second
                    // check only excludes id 0.
                    for (int i = downloadingSparseArray.size() - 1; i >= 0; i--) {
                        NotificationItem downloadNotificationItem = downloadingSparseArray.valueAt(i);
                        if (downloadNotificationItem != null) {
                            int id = downloadNotificationItem.getId();
                            if (id != notificationId && id != sForegroundId) {
                                last = downloadNotificationItem;
                                break;
                            }
                        }
                    }
                }
                if (last != null) {
                    int id = last.getId();
                    try {
                        // The item is cancelled and then rebuilt, so its ongoing notification goes
                        // back through doNotify and can become the new foreground. If the item's
                        // status is 4, that rebuilt post may still be dropped by the progress
                        // window.
                        notificationManager.cancel(id);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    last.updateNotification();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                notificationManager.cancel(notificationId);
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Only an ongoing notification is promoted, and only when promotion is allowed and no
     * foreground id is set. From API 26 on it must also carry a channel id.
     */
    private boolean needStartForeground(int notificationId, Notification notification) {
        if (!sAllowStartForeground) {
            return false;
        }

        if (sForegroundId == notificationId) {
            return false;
        }

        if (sForegroundId != 0) {
            return false;
        }

        if ((notification.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !TextUtils.isEmpty(notification.getChannelId());
        }
        return true;
    }
}
