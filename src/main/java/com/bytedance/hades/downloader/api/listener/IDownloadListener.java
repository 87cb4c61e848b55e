package com.bytedance.hades.downloader.api.listener;

import com.bytedance.hades.downloader.api.data.DownloadInfo;

/**
 * Status callbacks of one download, run on the main looper.
 */
public interface IDownloadListener {
    void OnPrepare(DownloadInfo info);
    void OnStart(DownloadInfo info);
    void OnProgress(DownloadInfo info);
    void OnPause(DownloadInfo info);
    void OnSuccess(DownloadInfo info);
    void OnFail(DownloadInfo info);
    void OnCancel(DownloadInfo info);
}
