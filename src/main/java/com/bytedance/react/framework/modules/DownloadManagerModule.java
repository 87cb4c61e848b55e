package com.bytedance.react.framework.modules;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Hands a file download to the system download manager; resolves with the download id.
 */
public class DownloadManagerModule extends ReactContextBaseJavaModule {
    public DownloadManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DownloadManagerModule";
    }

    @ReactMethod
    public void download(String url, String fileName, Promise promise) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(getReactApplicationContext(), Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) getReactApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            promise.resolve(String.valueOf(manager.enqueue(request)));
        } catch (Exception e) {
            promise.reject("download_failed", e);
        }
    }
}
