/*
 * Handles taps on download notifications in a short-lived started service that nothing binds to
 * and that stops itself after each command. If the downloader is not initialized it stops without
 * acting. Otherwise the intent's action and extras decide what happens: a button tap restarts a
 * task, and a content tap opens the app's launch activity and, for some statuses, clears the
 * notification.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.DownloaderImpl;

public class NotificationService extends Service {
    private static final String TAG = "NotificationService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The app context is recorded before the initialization check, so it is set even when the
        // service stops right away.
        DownloadComponentManager.setAppContext(this);

        if (!DownloaderImpl.isInitialized()) {
            Log.w(TAG, "onCreate: Downloader not Initialized, return!");
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Repeated here so that a command is dropped, not handled, whenever the downloader is
        // still uninitialized.
        if (!DownloaderImpl.isInitialized()) {
            Log.w(TAG, "onStartCommand: Downloader not  Initialized, return!");
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        handleIntent(intent);
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Both extras default to 0 when absent, so a missing status matches none of the branches
        // below.
        int downloadId = intent.getIntExtra("extra_notification_click_task_id", 0);
        int status = intent.getIntExtra("extra_notification_click_status", 0);
        if ("com.bytedance.hades.downloader.CLICK_BTN".equals(action)) {
            if (status == -2) {
                Downloader.getInstance().start(downloadId);
            }
        } else if ("com.bytedance.hades.downloader.CLICK_CONTENT".equals(action)) {
            try {
                // The launch intent is null when the package has no launcher activity; that
                // failure, like any other from startActivity, is swallowed so the notification can
                // still be cleared below.
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Throwable ignored) {}

            if (status == -3 || status == -1) {
                DownloadNotificationManager.getInstance().cancelNotification(this, downloadId);
            }
        }
    }
}
