/*
 * Android service that passes its lifecycle to a shared handler from DownloadComponentManager, but
 * only after DownloaderImpl reports it is initialized; otherwise it stops itself at once. onCreate
 * records the app context, fetches the handler and gives it a weak reference back to this service.
 * onBind, onStartCommand and onDestroy then forward to that handler when it exists, and onDestroy
 * drops it.
 */
package com.bytedance.hades.downloader.impl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.DownloaderImpl;

import java.lang.ref.WeakReference;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    protected IDownloadServiceHandler downloadServiceHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the initialization check, so the context is recorded even when the service
        // stops right away.
        DownloadComponentManager.setAppContext(this);

        if (!DownloaderImpl.isInitialized()) {
            Log.w(TAG, "onCreate: Downloader not Initialized, return!");
            stopSelf();
            return;
        }

        downloadServiceHandler = DownloadComponentManager.getDownloadServiceHandler();
        // A weak reference lets the handler reach the service without keeping it alive after it is
        // destroyed.
        downloadServiceHandler.setDownloadService(new WeakReference<>(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (downloadServiceHandler != null) {
            // With no handler, because initialization failed in onCreate, binding yields null.
            return downloadServiceHandler.onBind(intent);
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!DownloaderImpl.isInitialized()) {
            Log.w(TAG, "onStartCommand: Downloader not Initialized, return!");
            stopSelf();
            // Both paths return START_NOT_STICKY, so the system does not recreate the service with
            // a null intent after killing it.
            return START_NOT_STICKY;
        }
        if (downloadServiceHandler != null) {
            downloadServiceHandler.onStartCommandOnMainThread();
            downloadServiceHandler.onStartCommand(intent, flags, startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (downloadServiceHandler != null) {
            downloadServiceHandler.onDestroy();
            downloadServiceHandler = null;
        }
        super.onDestroy();
    }
}
