package com.bytedance.hades.tgrp.api;

/**
 * 全局下载回调
 */
public interface TGRPGlobalDownloadListener {

    /**
     * 资源加入下载队列时回调
     */
    void onAddToDownloadQueue(ResInfo[] idSeq);

    /**
     * 全局下载进度回调
     */
    void onProgress(long downloadedBytes, long totalBytes);

    /**
     * 下载队列为空时回调，不区分成功失败
     */
    void onDownloadQueueEmpty(ResInfo[] messageArray, ResInfo[] haveFailedMessageArray, int status, String msg);

    /**
     * 所有资源下载成功时回调
     */
    void onAllResDownloadSuccess();
}
