/*
 * Declares the public entry point of the downloader. The static init and getInstance calls forward
 * to DownloaderImpl, and the abstract methods form the contract. Single downloads are keyed by an
 * int download id and multi-file groups by a multi id. A caller builds a DownloadConfig or
 * DownloadMultiConfig and gets an int back from create or download. That int is then passed to
 * start, pause, cancel, the throttle and wifi setters, and getDownloadInfo or
 * getDownloadMultiInfo.
 */
package com.bytedance.hades.downloader.api;

import com.bytedance.hades.downloader.api.data.DownloadConfig;
import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiConfig;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.DownloaderImpl;

public abstract class Downloader {

    /**
     * Passes the host-supplied dependencies straight to DownloaderImpl; nothing is stored in this
     * class.
     */
    public static void init(DownloaderDepend downloaderDepend) {
        DownloaderImpl.init(downloaderDepend);
    }

    /**
     * Returns whatever DownloaderImpl.getInstance yields; no instance is created or cached here.
     */
    public static Downloader getInstance() {
      return DownloaderImpl.getInstance();
    }

    public abstract void registerDownloadListener(final int downloadId, final IDownloadListener downloadListener);
    public abstract void unRegisterDownloadListener(final int downloadId);
    /**
     * Takes the same url, md5, fileName and savePath values a DownloadConfig carries, so an id can
     * be asked for without building a config.
     */
    public abstract int getDownloadId(final String url, final String md5, final String fileName, final String savePath);

    public abstract int create(final DownloadConfig config);
    public abstract void start(final int downloadId);
    public abstract void pause(final int downloadId);
    public abstract void cancel(final int downloadId, final boolean deleteFile);
    public abstract void setOnlyWifi(final int downloadId, final boolean onlyWifi);
    public abstract void setThrottleNetSpeed(final int downloadId, final int netSpeed);
    public abstract boolean isDownloading(final int downloadId);
    public abstract int download(final DownloadConfig config);

    public abstract DownloadInfo getDownloadInfo(final int downloadId);

    public abstract void registerDownloadMultiListener(final int downloadMultiId, final IDownloadMultiListener downloadMultiListener);
    public abstract void unRegisterDownloadMultiListener(final int downloadMultiId);
    public abstract int getMultiDownloadId(final DownloadMultiConfig downloadMultiConfig);

    public abstract int create(final DownloadMultiConfig multiConfig);
    public abstract int downloadMulti(final DownloadMultiConfig multiConfig);

    public abstract DownloadMultiInfo getDownloadMultiInfo(final int downloadMultiId);

    /**
     * Overload that adds a smoothness value, matching the throttle_smoothness key DownloadConfig
     * writes to JSON.
     */
    public abstract void setThrottleNetSpeed(final int downloadId, final int netSpeed, final int throttleSpeedSmoothness);

    public abstract void setLogPriority(final int logPriority);
}
