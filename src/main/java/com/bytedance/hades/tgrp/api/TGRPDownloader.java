/*
 * Declares a downloader for resources that it groups into batches. A caller builds an InitConfig
 * through its Builder, passes it to init, and learns the outcome through a registered
 * TGRPInitListener or by polling isInited and isIniting. The createBatchBy methods, from a
 * resource list, a label, a directory or all resources, return an int batch id. That id is the key
 * for startDownload, setPriority, pauseDownload, getBatchDownloadInfo and registerBatchListener.
 * The tuning setters and the listener register and unregister methods are declared to return
 * TGRPDownloader.
 */
package com.bytedance.hades.tgrp.api;

import org.json.JSONObject;

/**
 * 1.支持监听回调。
 * 2.支持增加batch的优先级，改变batch内部的res的优先级。
 * 3.支持查询batch下载的大小。
 * 4.支持设置是否只在wifi下下载资源。
 */
public interface TGRPDownloader {

    /**
     * Queue order codes as plain ints: 0 means first in, first out and 1 means last in, first out,
     * so callers must pass these exact values.
     */
    int POLICY_FIFO = 0;//先进先出

    int POLICY_LIFO = 1;//后进先出

    /**
     * Init settings that can only be made through Builder, because the constructor is private.
     */
    class InitConfig {
        String url;
        String[] backUpHosts;
        String[] diffPatchUrls;
        JSONObject appBaseResJson;

        public String getUrl() {
            return url;
        }

        public String[] getBackUpHosts() {
            return backUpHosts;
        }

        public String[] getDiffPatchUrls() {
            return diffPatchUrls;
        }

        public JSONObject getAppBaseResJson() {
            return appBaseResJson;
        }

        /**
         * Null inputs become defaults, so no getter returns null. For example, new
         * Builder(null).build() gives getUrl() of "" and a getBackUpHosts() of length 0. Arrays
         * and the JSON object are stored by reference, so later changes made through the caller's
         * reference show up here.
         */
        private InitConfig(Builder builder){
            this.url = builder.url == null ? "" : builder.url;
            this.backUpHosts = builder.backUpHosts == null ? new String[0] : builder.backUpHosts;
            this.diffPatchUrls = builder.diffPatchUrls == null ? new String[0] : builder.diffPatchUrls;
            this.appBaseResJson = builder.appBaseResJson == null ? new JSONObject() : builder.appBaseResJson;
        }

        /**
         * Only url is set through the constructor. The setters are optional, can be called in any
         * order, and a repeated call overwrites the earlier value.
         */
        public static class Builder {
            String url;
            String[] backUpHosts;
            String[] diffPatchUrls;
            JSONObject appBaseResJson;

            /**
             * A null url is accepted here and is replaced with "" only when build() runs.
             */
            public Builder(String url) {
                this.url = url;

            }

            public Builder setBackUpHosts(String[] backUpHosts) {
                this.backUpHosts = backUpHosts;
                return this;
            }

            public Builder setDiffPatchUrls(String[] diffPatchUrls) {
                this.diffPatchUrls = diffPatchUrls;
                return this;
            }

            /**
             * Stores into appBaseResJson, which InitConfig exposes as getAppBaseResJson.
             */
            public Builder setResJson(JSONObject appBaseResJson) {
                this.appBaseResJson = appBaseResJson;
                return this;
            }

            /**
             * Each call makes a new InitConfig that shares this builder's array and JSON
             * references.
             */
            public InitConfig build() {
                return new InitConfig(this);
            }
        }
    }

    /**
     * 初始化TGRPDownloader
     * 设置url
     */
    void init(InitConfig initConfig);

    /**
     * TGRPDownloader初始化后的成功或失败回调接口
     */
    TGRPDownloader registerInitListener(TGRPInitListener initListener);

    /**
     * 清除上一次注册的TGRPInitListener
     */
    TGRPDownloader unregisterInitListener();

    /**
     * 查询TGRPDownloader是否初始化完毕
     */
    boolean isInited();

    /**
     * 查询TGRPDownloader是否初始化中
     */
    boolean isIniting();

    /**
     * 删除message对应的资源
     */
    boolean deleteRes(String message);

    /**
     * Overload that identifies the resource by its ResInfo instead of a message string.
     */
    boolean deleteRes(ResInfo resInfo);

    /**
     * 获取所有message的资源信息
     */
    ResInfo[] getResInfoList();

    /**
     * 根据标签，获取所有的resInfo
     */
    ResInfo[] getResInfoListByLabel(String label);

    /**
     * 到目前为止，所有已经下载成功的文件
     */
    ResInfo[] getDownloadedResInfoList();

    /**
     * 到目前为止，所有未下载成功的文件
     */
    ResInfo[] getNotDownloadedResInfoList();

    /**
     * 获得res的总量，资源量
     */
    int getResCount();

    /**
     * 更新网络的限速
     */
    TGRPDownloader setThrottleNetSpeed(long bytes);

    /**
     * 设置重试下载的次数
     */
    TGRPDownloader setRetryTime(int count);

    /**
     * 设置是否只在wifi下下载
     */
    TGRPDownloader setOnlyWifi(boolean onlyWifi);

    /**
     * 设置最大并发数
     */
    TGRPDownloader setMaxParallelCount(int num);

    /**
     * 获得batch下载信息：已下载的字节数和总字节数
     */
    BatchDownloadInfo getBatchDownloadInfo(int batchId);

    /**
     * 开始下载batchId对应的batch
     */
    void startDownload(int batchId);
    /**
     * 设置batch的优先级
     */
    void setPriority(int batchId, int priority);

    /**
     * Overload that uses resIndex to target one resource inside the batch instead of the whole
     * batch.
     */
    void setPriority(int batchId, int resIndex, int priority);

    /**
     * 暂停下载
     */
    void pauseDownload();

    /**
     * Overload that takes a batch id, where the no-argument form takes none.
     */
    void pauseDownload(int batchId);

    /**
     * TGRP注册全局下载回调
     */
    TGRPDownloader registerGlobalDownloadListener(TGRPGlobalDownloadListener tgrpGlobalDownloadAdapter);

    /**
     * 清除上一次注册的全局下载回调
     */
    TGRPDownloader unregisterGlobalDownloadListener();

    /**
     * 为 batchId 设置下载回调监听器
     */
    TGRPDownloader registerBatchListener(int batchId, TGRPBatchDownloadListener tgrpBatchDownloadAdapter);

    /**
     * 取消 batchId 的下载监听器
     */
    TGRPDownloader unregisterBatchListener(int batchId);

    /**
     * 返回当前正在下载的batchId
     */
    int getDownloadingBatchId();

    /**
     * 返回下载中的batchId序列
     */
    int[] getDownloadingBatchSequence();

    /**
     * 清除不在batch中的资源
     */
    void clearResNotInBatch();

    /**
     * 获得所有messages的downloadBytes值
     */
    long getAllResDataDownloadedBytes();

    /**
     * 获得所有messages的totalBytes值
     */

    long getAllResDataTotalBytes();

    /**
     * 获得资源列表的 downloadBytes
     */
    long getListResDataDownloadedBytes(ResInfo[] resvInfoList);

    /**
     * Counterpart to getListResDataDownloadedBytes for the same list. Together they give progress;
     * for example, 30 downloaded of 120 total is 25%.
     */
    long getListResDataTotalBytes(ResInfo[] resvInfoList);

    /**
     * 创建batch，返回batchId
     */
    int createBatchByResList(ResInfo[] resList);

    /**
     * 创建batch，返回batchId
     */
    int createBatchByLabel(String label);

    /**
     * 创建batch，返回batchId
     */
    int createBatchByResList(ResInfo[] resList, boolean startDownload);

    /**
     * 创建batch，返回batchId
     */
    int createBatchByLabel(String label, boolean startDownload);

    /**
     * Builds a batch from every resource and returns its id. The boolean overload also takes a
     * startDownload flag.
     */
    int createBatchByAllRes();

    int createBatchByAllRes(boolean startDownload);

    /**
     * Builds a batch from the resources under a directory and returns its id.
     */
    int createBatchByDirectory(String directory);

    int createBatchByDirectory(String directory, boolean startDownload);

    /**
     * Deprecated forms; like the createBatchBy methods, each returns an int batch id.
     */
    @Deprecated
    int downloadResList(ResInfo[] resList);
    @Deprecated
    int downloadResList(ResInfo[] resList, TGRPBatchDownloadListener listener);
    @Deprecated
    int downloadResList(ResInfo[] resList, TGRPBatchDownloadListener listener, boolean startDownload);

    @Deprecated
    int downloadAllRes();
    @Deprecated
    int downloadAllRes(TGRPBatchDownloadListener listener);
    @Deprecated
    int downloadAllRes(TGRPBatchDownloadListener listener, boolean startDownload);

    @Deprecated
    int downloadByLabel(String label);
    @Deprecated
    int downloadByLabel(String label, TGRPBatchDownloadListener listener);
    @Deprecated
    int downloadByLabel(String label, TGRPBatchDownloadListener listener, boolean startDownload);

    @Deprecated
    int downloadResInDirectory(String directory);
    @Deprecated
    int downloadResInDirectory(String directory, TGRPBatchDownloadListener listener);
    @Deprecated
    int downloadResInDirectory(String directory, TGRPBatchDownloadListener listener, boolean startDownload);


    /**
     * 返回 message 对应的 resInfo
     */
    ResInfo getResInfo(String message);

    /**
     * message对应的文件是否存在
     */
    boolean isResFileDownloaded(String message);
    /**
     * Overload that takes a ResInfo instead of a message string.
     */
    boolean isResFileDownloaded(ResInfo resInfo);

    /**
     * message对应的文件是否正确
     */
    boolean isResFileCorrect(String message);
    /**
     * Overload that takes a ResInfo instead of a message string.
     */
    boolean isResFileCorrect(ResInfo resInfo);


    /**
     * 获取label对应的所有资源的下载进度
     */
    long getDownloadedBytesByLabel(String label);

    /**
     * Total-bytes counterpart to getDownloadedBytesByLabel for the same label.
     */
    long getTotalBytesByLabel(String label);

    /**
     * Mutable holder for one batch's byte counts. Computing a ratio from it needs a check that
     * totalBytes is not zero.
     */
    class BatchDownloadInfo {
        /**
         * 已下载的资源Bytes总量
         */
        public long downloadedBytes;

        /**
         * 资源Bytes总量
         */
        public long totalBytes;
    }

}
