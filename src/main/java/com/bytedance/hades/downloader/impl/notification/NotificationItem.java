/*
 * Holds one download's notification state and renders it as a custom RemoteViews notification.
 * Each build goes through DownloadNotificationManager to the handler for rate-limited posting.
 * Status 4 shows the downloading layout, -2 the paused one with a resume button, -3 the completed
 * one and -1 the failed one. Progress refreshes are throttled per item, while status refreshes
 * rebuild at once. Every build is ongoing, and from API 24 on it belongs to one shared group.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bytedance.hades.downloader.R;
import com.bytedance.hades.downloader.impl.util.NotificationUtil;
import com.bytedance.hades.downloader.impl.util.ResourceUtil;

class NotificationItem {

    private static final String NOTIFICATION_GROUP = "com.bytedance.hades.downloader.CPP_DOWNLOAD";

    /**
     * Time of the last accepted progress refresh; 0 means none yet, so the first refresh always
     * passes.
     */
    private long mLastTime;

    private Context mContext;
    private int mId;
    private long mCurBytes;
    private long mTotalBytes;
    private int mStatus;
    private String mTitle;

    /**
     * Minimum milliseconds between accepted progress refreshes.
     */
    private int mNotifyDuration;


    public NotificationItem(Context context, int id, String title) {
        mContext = context;
        mId = id;
        mTitle = title;
        mNotifyDuration = 500;
    }

    public void setCurBytes(long curBytes) {
        mCurBytes = curBytes;
    }

    public void setTotalBytes(long totalBytes) {
        mTotalBytes = totalBytes;
    }

    /**
     * Status changes always rebuild and ignore the progress throttle, and they do not reset
     * mLastTime.
     */
    public void refreshStatus(int status) {
        mStatus = status;
        updateNotification();
    }

    public void refreshProgress(long curBytes, long totalBytes) {
        final long currentTime = System.currentTimeMillis();
        // Example: a refresh is accepted at t=1000; one at 1400 is dropped, bytes included, and
        // one at 1500 is accepted.
        if (mLastTime == 0 || currentTime - mLastTime >= mNotifyDuration) {
            mLastTime = currentTime;
            mCurBytes = curBytes;
            mTotalBytes = totalBytes;
            // Forces status 4, so the handler treats the build as a progress post that is subject
            // to its window.
            mStatus = 4;
            updateNotification();
        }
    }

    public int getId() {
        return mId;
    }

    private Notification createNotification() {
        Notification.Builder builder = NotificationUtil.getNotificationBuilder(mContext, mStatus);
        builder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(NOTIFICATION_GROUP);
            builder.setGroupSummary(false);
        }
        builder.setSmallIcon(getSmallIcon());
        // Being ongoing is what lets the handler promote this notification to the service's
        // foreground notification.
        builder.setOngoing(true);

        builder.setContentIntent(getCommonHandleIntent(DownloadConstant.ACTION_CLICK_CONTENT));

        RemoteViews views = createRemoteViews();
        views.setOnClickPendingIntent(ResourceUtil.getDownloadActionId(), getCommonHandleIntent(DownloadConstant.ACTION_CLICK_BTN));
        views.setTextViewText(ResourceUtil.getDownloadDescId(), mTitle);
        views.setViewVisibility(ResourceUtil.getDownloadProgressId(), View.VISIBLE);

        // Example: 30 of 120 bytes gives 30*100/120 = 25. Multiplying before dividing keeps
        // integer precision, and the bar stays at 0 when the total is unknown.
        int progress = 0;
        if (mTotalBytes > 0) {
            progress = (int) (mCurBytes * 100 / mTotalBytes);
        }
        views.setProgressBar(ResourceUtil.getDownloadProgressId(), 100, progress, false);

        int id = ResourceUtil.getDownloadIconId();
        final int icon = NotificationUtil.getAppIcon(mContext);
        if (icon != 0) {
            views.setImageViewResource(id, icon);
        }

        // A status other than the four cases leaves every text empty and keeps the default
        // visibilities.
        String status_text = "", schedule_text = "", btn_text = "", resultText = "";
        switch (mStatus) {
            case 4:
                schedule_text = NotificationUtil.bytesToHuman(mCurBytes) + "/" + NotificationUtil.bytesToHuman(mTotalBytes);
                status_text = getString(R.string.download_notification_downloading);

                views.setViewVisibility(ResourceUtil.getDownloadProgressId(), View.VISIBLE);
                views.setViewVisibility(ResourceUtil.getDownloadTextId(), View.VISIBLE);

                views.setViewVisibility(ResourceUtil.getDownloadActionId(), View.GONE);
                views.setViewVisibility(ResourceUtil.getDownloadResultId(), View.GONE);
                break;

            case -2:
                schedule_text = NotificationUtil.bytesToHuman(mCurBytes, false) + "/" + NotificationUtil.bytesToHuman(mTotalBytes, false);
                status_text = getString(R.string.download_notification_paused);
                btn_text = getString(R.string.download_notification_resume);

                views.setViewVisibility(ResourceUtil.getDownloadTextId(), View.VISIBLE);
                views.setViewVisibility(ResourceUtil.getDownloadProgressId(), View.VISIBLE);

                views.setViewVisibility(ResourceUtil.getDownloadActionId(), View.VISIBLE);
                views.setViewVisibility(ResourceUtil.getDownloadResultId(), View.GONE);
                break;
            case -3:
                resultText = getString(R.string.download_notification_complete);

                views.setViewVisibility(ResourceUtil.getDownloadActionId(), View.GONE);
                views.setViewVisibility(ResourceUtil.getDownloadProgressId(), View.GONE);
                views.setViewVisibility(ResourceUtil.getDownloadTextId(), View.GONE);
                views.setViewVisibility(ResourceUtil.getDownloadResultId(), View.VISIBLE);
                break;
            case -1:
                resultText = getString(R.string.download_notification_failed);

                views.setViewVisibility(ResourceUtil.getDownloadActionId(), View.GONE);
                views.setViewVisibility(ResourceUtil.getDownloadProgressId(), View.GONE);
                views.setViewVisibility(ResourceUtil.getDownloadTextId(), View.GONE);
                views.setViewVisibility(ResourceUtil.getDownloadResultId(), View.VISIBLE);
                break;
        }

        id = ResourceUtil.getDownloadSizeId();
        views.setTextViewText(id, schedule_text);
        // An unknown total hides the size text while keeping its space in the layout.
        if (mTotalBytes <= 0) {
            views.setViewVisibility(id, View.INVISIBLE);
        } else {
            views.setViewVisibility(id, View.VISIBLE);
        }
        id = ResourceUtil.getDownloadStatusId();
        views.setTextViewText(id, status_text);
        id = ResourceUtil.getDownloadResultId();
        views.setTextViewText(id, resultText);
        id = ResourceUtil.getDownloadActionId();
        // The action button is shown only when it has text, which in the cases above is only the
        // paused state.
        if (TextUtils.isEmpty(btn_text)) {
            views.setViewVisibility(id, View.GONE);
        } else {
            views.setTextViewText(id, btn_text);
        }

        Notification notification = builder.build();
        // The custom views are set after build, so they replace the content the builder generated.
        notification.contentView = views;
        return notification;
    }

    public void updateNotification() {
        if (mContext == null) {
            return;
        }
        try {
            // Build or post errors are printed rather than thrown, so the listener callback that
            // triggered them still returns normally.
            notify(createNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notify(Notification notification) {
        if (notification == null) {
            return;
        }
        DownloadNotificationManager.getInstance().notify(mContext, mId, mStatus, notification);
    }


    private PendingIntent getCommonHandleIntent(String action) {
        Intent intent = new Intent(mContext, NotificationService.class);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT refreshes these extras on every build, so a click reports the status
        // of the last build. The per-task request code keeps tasks apart, and the two actions
        // still get separate intents because the intent action differs.
        intent.putExtra(DownloadConstant.EXTRA_NOTIFICATION_CLICK_TASK_ID, mId);
        intent.putExtra(DownloadConstant.EXTRA_NOTIFICATION_CLICK_STATUS, mStatus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getService(mContext, mId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getService(mContext, mId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }


    private String getString(int id) {
        return mContext.getResources().getString(id);
    }

    private RemoteViews createRemoteViews() {
        int id = ResourceUtil.getNotificationLayout();
        RemoteViews views = new RemoteViews(mContext.getPackageName(), id);

        // The background color is tinted only from API 21 on and only for material-style
        // notifications; any failure leaves the layout's default background.
        if (Build.VERSION.SDK_INT > 20) {
            try {
                if (NotificationUtil.isMaterialNotification(mContext)) {
                    int root_id = ResourceUtil.getNotificationRootId();
                    int color_id = ResourceUtil.getNotificationColorId();
                    views.setInt(root_id, "setBackgroundColor", mContext.getResources().getColor(color_id));
                }
            } catch (Throwable ex) {
            }
        }
        return views;
    }


    private int getSmallIcon() {
        return android.R.drawable.stat_sys_download_done;
    }
}
