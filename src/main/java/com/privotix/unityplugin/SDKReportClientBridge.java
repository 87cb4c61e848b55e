package com.privotix.unityplugin;

import com.lanrevo.sdk.SDKReportClient;

/**
 * The plugin side's way into the launch report client, com.lanrevo.sdk.SDKReportClient.
 */
public class SDKReportClientBridge {
    /** Figures a launch report carries beside its text; SDKReportClient.WrapLog writes each one. */
    public static class LogExtraInfo {
        public long mUnzipTotalTimeMS = 0;
        public String mUnzipErrorFile = "";
        public String mUnzipVersion = "";
        public int mCPUMaxFreq = 0;
        public int mSystemMemory = 0;
        public int mAvailableMemory = 0;
        public int mPSSBegin = 0;
        public int mPSSEnd = 0;
        public int mThreadCount = 0;
        public int mFreeDiskspace = 0;
        public int mTotalDiskspace = 0;
        public int mPackageSize = 0;
        public int mAppSize = 0;
        public int mDataSize = 0;
        public int mCacheSize = 0;
    }

    public static boolean IsDebugMode() {
        return AppInfo.isDebugMode();
    }

    public static void SendError(String error) {
        SDKReportClient.SendError(error);
    }

    public static void SendLog(String log, LogExtraInfo extraInfo) {
        SDKReportClient.SendLog(log, extraInfo);
    }
}
