/*
 * Holds the settings for one download and can only be built through the nested Builder. The
 * Builder seeds defaults, then copies every field into the config on build. toJson writes the
 * fields under snake_case keys, and that JSON is the only way several of them can be read. Apart
 * from setOnlyWifi, nothing on a built config can change its fields from outside the package.
 */
package com.bytedance.hades.downloader.api.data;

import com.bytedance.hades.downloader.api.listener.IDownloadListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadConfig {
    String url; // 原始下载地址
    String md5; // 原始md5
    String fileName; // 文件名
    String savePath; // 存放路径，不包含文件名
    String downloadSetting;
    boolean onlyWifi; //是否仅限wifi下载
    boolean overWrite; //没下载完成的文件是否对文件进行覆盖写
    int retryCount; // 文件下载重试次数，默认3次
    List<String> backupHosts;
    int backupHostRetryCount; //备用域名重试次数，默认1次
    /**
     * The throttle speed and smoothness have no getters and are read back only through toJson;
     * both default to 0.
     */
    int throttleNetSpeed;
    int throttleSmoothness;
    long startOffset; //起始字节位
    long endOffset; //结束字节位
    /**
     * Not written by toJson, so the listener is reachable only through getDownloadListener.
     */
    IDownloadListener downloadListener;
    boolean showNotification; // 是否显示通知栏，默认不显示
    String notificationName; // 通知栏名字
    long expectFileLength; // 预估的此次下载文件的大小

    /**
     * Copies each builder field once; backupHosts and the listener are shared references, so later
     * edits to the list passed to setBackupHosts show up in this config.
     */
    private DownloadConfig(Builder builder) {
        url = builder.url;
        md5 = builder.md5;
        fileName = builder.fileName;
        savePath = builder.savePath;
        downloadSetting = builder.downloadSetting;
        onlyWifi = builder.onlyWifi;
        overWrite = builder.overWrite;
        retryCount = builder.retryCount;
        backupHosts = builder.backupHosts;
        backupHostRetryCount = builder.backupHostRetryCount;
        throttleNetSpeed = builder.throttleNetSpeed;
        throttleSmoothness = builder.throttleSmoothness;
        startOffset = builder.startOffset;
        endOffset = builder.endOffset;
        downloadListener = builder.downloadListener;
        showNotification = builder.showNotification;
        notificationName = builder.notificationName;
        expectFileLength = builder.expectFileLength;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public String getNotificationName() {
        return notificationName;
    }
    public long getExpectFileLength() {
        return expectFileLength;
    }

    /**
     * The only mutator on a built config, letting onlyWifi change after build while every other
     * field stays as built.
     */
    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public String toJsonStr() {
        return toJson().toString();
    }

    /**
     * Builds a fresh JSONObject on each call. Null strings are handed to put unchanged; org.json
     * removes the key on a null value, so an unset md5 leaves no md5 key at all.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any exception is swallowed and the partly filled object is returned, so callers never
        // see a failure from this method.
        try {
            json.put("url", url);
            json.put("md5", md5);
            json.put("file_name", fileName);
            json.put("save_path", savePath);
            json.put("download_setting", downloadSetting);
            json.put("only_wifi", onlyWifi);
            json.put("over_write", overWrite);
            json.put("retry_count", retryCount);
            // Example: hosts ["a", "b"] add backup_hosts ["a","b"] plus backup_host_retry_count 1
            // by default; a null or empty list drops both keys, so the retry count is sent only
            // with hosts.
            if (backupHosts != null && backupHosts.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < backupHosts.size(); i++) {
                    // The index i runs from 0 to size-1, so the array keeps the list order.
                    jsonArray.put(i, backupHosts.get(i));
                }
                json.put("backup_hosts", jsonArray);
                json.put("backup_host_retry_count", backupHostRetryCount);
            }
            // These keys are always written, even at their defaults, so an untouched builder still
            // emits throttle_net_speed 0 and offsets 0.
            json.put("throttle_net_speed", throttleNetSpeed);
            json.put("throttle_smoothness", throttleSmoothness);
            json.put("start_offset", startOffset);
            json.put("end_offset", endOffset);
            json.put("show_notification", showNotification);
            json.put("notification_name", notificationName);
            json.put("expect_file_length", expectFileLength);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Only url is required, through the constructor; every other field starts at the value shown
     * below, and each setter returns this so calls can be chained.
     */
    public static class Builder {
        String url;
        String md5 = null;
        String fileName = null;
        String savePath = null;
        String downloadSetting = null;
        boolean onlyWifi = false;
        boolean overWrite = false;
        /**
         * Three file retries and one backup-host retry are the defaults sent in JSON unless
         * overridden.
         */
        int retryCount = 3;
        List<String> backupHosts = null;
        int backupHostRetryCount = 1;
        int throttleNetSpeed = 0;
        int throttleSmoothness = 0;
        long startOffset = 0;
        long endOffset = 0;
        IDownloadListener downloadListener = null;
        boolean showNotification = false;
        String notificationName = null;
        long expectFileLength = 0L;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder setDownloadSetting(String downloadSetting) {
            this.downloadSetting = downloadSetting;
            return this;
        }

        public Builder setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
            return this;
        }

        public Builder setOverWrite(boolean overWrite) {
            this.overWrite = overWrite;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setBackupHosts(List<String> backupHosts) {
            this.backupHosts = backupHosts;
            return this;
        }

        public Builder setBackupHostRetryCount(int backupHostRetryCount) {
            this.backupHostRetryCount = backupHostRetryCount;
            return this;
        }

        public Builder setThrottleNetSpeed(int throttleNetSpeed) {
            this.throttleNetSpeed = throttleNetSpeed;
            return this;
        }

        public Builder setThrottleSmoothness(int throttleSmoothness) {
            this.throttleSmoothness = throttleSmoothness;
            return this;
        }

        public Builder setStartOffset(long startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public Builder setEndOffset(long endOffset) {
            this.endOffset = endOffset;
            return this;
        }

        public Builder setDownloadListener(IDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        public Builder setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public Builder setNotificationName(String notificationName) {
            this.notificationName = notificationName;
            return this;
        }

        public Builder setExpectFileLength(long expectFileLength) {
            this.expectFileLength = expectFileLength;
            return this;
        }

        /**
         * Each call returns a new config, but configs built from one builder share its backupHosts
         * list and listener.
         */
        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
