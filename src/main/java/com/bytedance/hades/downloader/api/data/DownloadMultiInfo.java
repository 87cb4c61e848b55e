/*
 * Snapshot of a multi-file download, parsed from JSON with id, status, cur_bytes, total_bytes and
 * transient_speed. Error details, file counts and notification settings come from
 * DownloaderImpl.getProperty(id, index, 1). Caching differs per getter: totalFilesCount is
 * re-queried while it is 0, showNotification while it is -1, and notificationName while empty.
 * downloadedFilesCount is queried on every call and keeps its last parsed value when a lookup
 * fails.
 */
package com.bytedance.hades.downloader.api.data;

import android.text.TextUtils;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

import org.json.JSONObject;

public class DownloadMultiInfo {
    private int id = 0;
    private int status;

    private long curBytes = 0;
    private long totalBytes = 0;
    private int downloadedFilesCount = 0;
    private int totalFilesCount = 0;
    private int transientSpeed = 0;

    private int showNotification = -1;
    private String notificationName;

    /**
     * Parse failures print the stack trace and return null.
     */
    public static DownloadMultiInfo fromJson(String fromJson) {
        try {
            return fromJson(new JSONObject(fromJson));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The two file counts are not read from JSON; they stay 0 until their getters query them.
     */
    public static DownloadMultiInfo fromJson(final JSONObject jsonObject) {
        if (null != jsonObject) {
            DownloadMultiInfo downloadMultiInfo = new DownloadMultiInfo();

            downloadMultiInfo.id = jsonObject.optInt("id");
            downloadMultiInfo.status = jsonObject.optInt("status");
            downloadMultiInfo.curBytes = jsonObject.optLong("cur_bytes");
            downloadMultiInfo.totalBytes = jsonObject.optLong("total_bytes");
            downloadMultiInfo.transientSpeed = jsonObject.optInt("transient_speed");
            return downloadMultiInfo;
        }
        return null;
    }

    /**
     * The numbers overlap DownloadInfo's own indices; what differs is the last getProperty
     * argument, 1 here and 0 there.
     */
    private interface PropertyIndex {
        int ERROR_CODE = 1;
        int ERROR_MSG = 2;
        int DOWNLOADED_FILES_COUNT = 3;
        int TOTAL_FILES_COUNT = 4;
        int SHOW_NOTIFICATION = 5;
        int NOTIFICATION_NAME = 6;
    }

    @Override
    public String toString() {
        // Reads only stored fields, so unlike DownloadInfo's toString it triggers no lookup.
        return "id= " + getId() + "\n"
                + "status= " + getStatus() + "\n"
                + "curBytes= " + getCurBytes() + "\n"
                + "totalBytes= " + getTotalBytes();
    }

    /**
     * Public, unlike DownloadInfo's private counterpart, so any id and index can be passed from
     * outside.
     */
    public String getProperty(final int downloadId, final int index) {
        return DownloaderImpl.getInstance().getProperty(downloadId, index, 1);
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns 0 when the property is missing or not a number.
     */
    public int getErrCode() {
        try {
            return Integer.parseInt(getProperty(id, PropertyIndex.ERROR_CODE));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getErrMsg() {
        return getProperty(id, PropertyIndex.ERROR_MSG);
    }

    public long getCurBytes() {
        return curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Example: lookups returning "2" and then null give 2 from both calls, since a failed parse
     * keeps the previous value.
     */
    public int getDownloadedFilesCount() {
        try {
            downloadedFilesCount = Integer.parseInt(getProperty(id, PropertyIndex.DOWNLOADED_FILES_COUNT));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return downloadedFilesCount;
    }

    /**
     * A real count of 0 is never cached, so an empty group is queried again on every call.
     */
    public int getTotalFilesCount() {
        if (totalFilesCount == 0) {
            try {
                totalFilesCount = Integer.parseInt(getProperty(id, PropertyIndex.TOTAL_FILES_COUNT));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return totalFilesCount;
    }

    public int getTransientSpeed() {
        return transientSpeed;
    }

    /**
     * The -1 sentinel works as in DownloadInfo: a failed parse leaves -1, the next call retries,
     * and false is returned until a value parses.
     */
    public boolean isShowNotification() {
        if (showNotification == -1) {
            try {
                showNotification = Integer.parseInt(getProperty(id, PropertyIndex.SHOW_NOTIFICATION));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return showNotification == 1;
    }

    public String getNotificationName() {
        if (TextUtils.isEmpty(notificationName)) {
            notificationName = getProperty(id, PropertyIndex.NOTIFICATION_NAME);
        }
        return notificationName;
    }

    /**
     * Values already cached by the lazy getters are not cleared when the id changes.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public void setTransientSpeed(int transientSpeed) {
        this.transientSpeed = transientSpeed;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
