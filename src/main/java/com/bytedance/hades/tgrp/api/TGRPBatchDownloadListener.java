package com.bytedance.hades.tgrp.api;

/**
 * Events of one batch download of resource files.
 */
public interface TGRPBatchDownloadListener {
    void onBatchStart(int batchId, long cur, long total, ResInfo[] downloaded, ResInfo[] notDownloaded);

    void onBatchProgress(int batchId, long cur, long total, double speed, ResInfo[] downloading);

    void onBatchEnd(int batchId, ResInfo[] downloaded, ResInfo[] notDownloaded, int errorCode, String errorMsg);
}
