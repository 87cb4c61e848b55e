/*
 * Groups a list of DownloadConfig entries into one multi-file download, with its own notification
 * setting and two listeners. It is built only through the nested Builder, which takes the list in
 * its constructor. The built object keeps that same list reference, so edits made to the list
 * after build are seen through getConfigList.
 */
package com.bytedance.hades.downloader.api.data;

import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;

import java.util.List;

public class DownloadMultiConfig {
    List<DownloadConfig> configList;
    boolean showNotification; // 是否显示通知栏，默认不显示
    String notificationName; // 通知栏名字
    IDownloadListener downloadListener;
    IDownloadMultiListener downloadMultiListener;

    /**
     * Copies every builder field by reference without checks, so a null or empty list passes
     * through unchanged.
     */
    private DownloadMultiConfig(DownloadMultiConfig.Builder builder) {
        configList = builder.configList;
        showNotification = builder.showNotification;
        notificationName = builder.notificationName;
        downloadListener = builder.downloadListener;
        downloadMultiListener = builder.downloadMultiListener;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public List<DownloadConfig> getConfigList() {
        return configList;
    }

    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public IDownloadMultiListener getDownloadMultiListener() {
        return downloadMultiListener;
    }

    public static class Builder {
        List<DownloadConfig> configList;

        /**
         * Notification is off and unnamed unless set; each entry's own DownloadConfig notification
         * fields stay separate from these.
         */
        boolean showNotification = false;
        String notificationName = null;

        IDownloadListener downloadListener = null;
        IDownloadMultiListener downloadMultiListener = null;

        /**
         * The list is taken positionally but may be null; nothing here validates it.
         */
        public Builder(List<DownloadConfig> configList) {
            this.configList = configList;
        }

        public DownloadMultiConfig.Builder setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public DownloadMultiConfig.Builder setNotificationName(String notificationName) {
            this.notificationName = notificationName;
            return this;
        }

        public DownloadMultiConfig.Builder setDownloadListener(IDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        public DownloadMultiConfig.Builder setDownloadMultiListener(IDownloadMultiListener downloadMultiListener) {
            this.downloadMultiListener = downloadMultiListener;
            return this;
        }

        /**
         * Each call builds a new config over the same list and listener references held by the
         * builder.
         */
        public DownloadMultiConfig build() {
            return new DownloadMultiConfig(this);
        }
    }
}
