/*
 * Snapshot of one download's progress, parsed from JSON with id, status, transient_speed,
 * cur_bytes and total_bytes. Other attributes are fetched on demand from
 * DownloaderImpl.getProperty(id, index, 0) by a numeric PropertyIndex. url, fileName, savePath and
 * notificationName are cached once a lookup returns a non-empty value, and showNotification once
 * its lookup parses. md5, error code and error message are fetched on every call.
 */
package com.bytedance.hades.downloader.api.data;

import android.text.TextUtils;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

import org.json.JSONObject;

public class DownloadInfo {
    private int id = 0;
    private String url;
    private int status;
    private long curBytes = 0;
    private long totalBytes = 0;
    private int transientSpeed = 0;
    private String fileName;
    private String savePath;
    private int showNotification = -1;
    private String notificationName;

    /**
     * Returns null instead of throwing when the text is not valid JSON; the error is only printed.
     */
    public static DownloadInfo fromJson(final String json) {
        try {
            return fromJson(new JSONObject(json));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Missing keys read as 0 through optInt and optLong, so an absent id gives 0, the same as the
     * field default.
     */
    public static DownloadInfo fromJson(final JSONObject jsonObject) {
        if (null != jsonObject) {
            DownloadInfo downloadInfo = new DownloadInfo();

            downloadInfo.id = jsonObject.optInt("id");
            downloadInfo.status = jsonObject.optInt("status");
            downloadInfo.transientSpeed = jsonObject.optInt("transient_speed");
            downloadInfo.curBytes = jsonObject.optLong("cur_bytes");
            downloadInfo.totalBytes = jsonObject.optLong("total_bytes");

            return downloadInfo;
        }
        return null;
    }

    /**
     * These numbers are local to this class; DownloadMultiInfo reuses 1 to 6 for other properties
     * and passes 1 rather than 0 as the last getProperty argument.
     */
    private interface PropertyIndex {
        int URL = 1;
        int MD5 = 2;
        int FILE_NAME = 3;
        int SAVE_PATH = 4;
        int ERROR_CODE = 5;
        int ERROR_MSG = 6;
        int CUR_HOST = 7;
        int SHOW_NOTIFICATION = 8;
        int NOTIFICATION_NAME = 9;
    }

    private String getProperty(final int downloadId, final int index) {
      return DownloaderImpl.getInstance().getProperty(downloadId, index, 0);
    }

    @Override
    public String toString() {
        // Goes through getUrl, so printing an instance may trigger a property lookup.
        return "id= " + getId() + "\n"
                + "url= " + getUrl() + "\n"
                + "status= " + getStatus() + "\n"
                + "curBytes= " + getCurBytes() + "\n"
                + "totalBytes= " + getTotalBytes();
    }

    /**
     * A value of -1 means not yet fetched. If parsing fails, on a null or non-numeric property,
     * the field stays -1, so the next call retries and false is returned meanwhile. Example: "1"
     * caches 1 and returns true, while "0" caches 0 and returns false with no further lookups.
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

    public int getId() {
        return id;
    }

    /**
     * An empty or null lookup result is not kept in effect, because the emptiness check repeats
     * the lookup on the next call.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(url)) {
            url = getProperty(id, PropertyIndex.URL);
        }
        return url;
    }

    public String getMd5() {
        return getProperty(id, PropertyIndex.MD5);
    }

    public String getFileName() {
        if (TextUtils.isEmpty(fileName)) {
            fileName = getProperty(id, PropertyIndex.FILE_NAME);
        }
        return fileName;
    }

    public String getSavePath() {
        if (TextUtils.isEmpty(savePath)) {
            savePath = getProperty(id, PropertyIndex.SAVE_PATH);
        }
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    public int getTransientSpeed() {
        return transientSpeed;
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

    public String getNotificationName() {
        if (TextUtils.isEmpty(notificationName)) {
            notificationName = getProperty(id, PropertyIndex.NOTIFICATION_NAME);
        }
        return notificationName;
    }

    /**
     * Values already cached by the lazy getters are not cleared, so they keep what was read for
     * the previous id.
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
