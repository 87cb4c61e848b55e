/*
 * Maps download states to ints. The values 0 to 4 cover idle and active steps, and -1 to -4 cover
 * failed, paused, succeeded and canceled.
 */
package com.bytedance.hades.downloader.api.data;

public class DownloadStatus {
    public static final int IDLE = 0;
    public static final int PREPARE = 1;
    public static final int START = 2;
    public static final int CONNECTED = 3;
    public static final int PROGRESS = 4;

    public static final int CANCELED = -4;
    public static final int SUCCEED = -3;
    public static final int PAUSED = -2;
    public static final int FAILED = -1;
}
