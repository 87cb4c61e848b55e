package com.bytedance.hades.downloader.impl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

/**
 * Passes each connectivity change to the native downloader as the new network type.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderImpl.getInstance().notifyNetworkChange(NetworkStatusUtils.getNetworkType(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
