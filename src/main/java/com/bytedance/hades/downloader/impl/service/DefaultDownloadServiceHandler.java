package com.bytedance.hades.downloader.impl.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Starts DownloadService once and keeps a weak reference to it while it lives.
 */
public class DefaultDownloadServiceHandler implements IDownloadServiceHandler {
    private static final String TAG = "Hades-ServiceHandler";

    private volatile WeakReference<Service> mService;
    private volatile boolean mForeground = false;

    @Override
    public void startService(Context context) {
        if (isServiceAlive() || context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (Throwable e) {
            Log.w(TAG, "startService: " + e);
        }
    }

    @Override
    public void setDownloadService(WeakReference<Service> service) {
        mService = service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
    }

    @Override
    public void onStartCommandOnMainThread() {
    }

    @Override
    public void onDestroy() {
        mService = null;
        mForeground = false;
    }

    @Override
    public boolean isServiceAlive() {
        WeakReference<Service> ref = mService;
        return ref != null && ref.get() != null;
    }

    @Override
    public boolean isServiceForeground() {
        return mForeground;
    }

    @Override
    public void startForeground(int id, Notification notification) {
        WeakReference<Service> ref = mService;
        Service service = ref != null ? ref.get() : null;
        if (service == null) {
            return;
        }
        service.startForeground(id, notification);
        mForeground = true;
    }

    @Override
    public void stopForeground(boolean removeNotification) {
        WeakReference<Service> ref = mService;
        Service service = ref != null ? ref.get() : null;
        if (service == null) {
            return;
        }
        service.stopForeground(removeNotification);
        mForeground = false;
    }
}
