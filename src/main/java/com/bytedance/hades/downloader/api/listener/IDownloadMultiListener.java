package com.bytedance.hades.downloader.api.listener;

import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;

/**
 * Status callbacks of a multi-file download, run on the main looper.
 */
public interface IDownloadMultiListener {
    void OnMultiStart(DownloadMultiInfo info);
    void OnMultiProgress(DownloadMultiInfo info);
    void OnMultiPause(DownloadMultiInfo info);
    void OnMultiSuccess(DownloadMultiInfo info);
    void OnMultiFail(DownloadMultiInfo info);
    void OnMultiCancel(DownloadMultiInfo info);
}
