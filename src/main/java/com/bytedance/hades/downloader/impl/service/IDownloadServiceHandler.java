package com.bytedance.hades.downloader.impl.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.ref.WeakReference;

/**
 * What DownloadService delegates to, and how the downloader starts it and puts it in the
 * foreground.
 */
public interface IDownloadServiceHandler {
    void startService(Context context);

    void setDownloadService(WeakReference<Service> service);

    IBinder onBind(Intent intent);

    void onStartCommand(Intent intent, int flags, int startId);

    void onStartCommandOnMainThread();

    void onDestroy();

    boolean isServiceAlive();

    boolean isServiceForeground();

    void startForeground(int id, Notification notification);

    void stopForeground(boolean removeNotification);
}
