/*
 * Collects device and unzip measurements and sends them as log lines through
 * SDKReportClientBridge. reportExtract fills a LogExtraInfo on the calling thread with the unzip
 * version, CPU frequency, memory, PSS and thread count values. It then hands that object to an
 * AsyncTask, which adds disk and package sizes in the background and sends the log from
 * onPostExecute on the UI thread. reportFCMPush skips that task and sends a JSON line with an
 * empty info object at once. Callers share one lazily created instance.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * SDK上报数据管理器
 */
public class SDKReportManager {
    private static final String TAG = "SDKReportManager";

    /**
     * Creates the instance on first use; the second null check inside the lock makes concurrent
     * first callers end up with the same object.
     */
    public static SDKReportManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (SDKReportManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new SDKReportManager();
                }
            }
        }
        return mInstance;
    }

    //防止外部实例化该类
    private SDKReportManager()
    {
    }
    private static SDKReportManager mInstance = null;

    /**
     * 上报解压错误以及解压消耗的时间
     * @param desc 错误描述
     * @param unzipTotalTime 解压总共花费的毫秒时间
     * @param unzipError 解压出错的文件
     */
    public void reportExtract(Activity activity, String desc, long unzipTotalTime, String unzipError, int PSSBegin, int PSSEnd, int ThreadCount)
    {
        String version = Z7Extractor.getVersion();

        int maxFreq = AndroidUtile.GetMaxCpusFreq();
        // The long results are narrowed to int before they are stored in the int fields of the
        // info object.
        int totalMemory = (int)AndroidUtile.GetTotalMemory(activity);
        int freeMemory = (int)AndroidUtile.GetFreeMemory(activity);

        // Only the unzip and device fields are set here; the disk and package fields are filled
        // later by QueryPackageSizeTask.
        SDKReportClientBridge.LogExtraInfo logExtraInfo = new SDKReportClientBridge.LogExtraInfo();
        logExtraInfo.mUnzipTotalTimeMS = unzipTotalTime;
        logExtraInfo.mUnzipErrorFile = unzipError;
        logExtraInfo.mUnzipVersion = version;
        logExtraInfo.mCPUMaxFreq = maxFreq;
        logExtraInfo.mSystemMemory = totalMemory;
        logExtraInfo.mAvailableMemory = freeMemory;
        logExtraInfo.mPSSBegin = PSSBegin;
        logExtraInfo.mPSSEnd = PSSEnd;
        logExtraInfo.mThreadCount = ThreadCount;

        //异步查询软件包大小
        QueryPackageSizeTask task = new QueryPackageSizeTask(activity, desc);
        // AsyncTask.execute must be called from the UI thread, so reportExtract has the same
        // requirement; the filled info object becomes the task's single argument.
        task.execute(logExtraInfo);
    }


    /**
     * Reports the data of a received FCM message (with the receive date and time the service
     * added) as one log line.
     */
    public void reportFCMPush(Context context, Map<String, String> datas)
    {
        // JSONObject built from the map gives one flat object of string values, for example
        // {"k":"v"}, and the line sent is that text prefixed with "fcm|".
        String record = new JSONObject(datas).toString();
        Log.d(TAG, "reportFCMPush, " + record);
        // A freshly constructed LogExtraInfo goes with the line, so none of the unzip or device
        // fields are filled for push reports.
        SDKReportClientBridge.SendLog("fcm|" + record, new SDKReportClientBridge.LogExtraInfo());
    }

    /*
     *   异步查询当前应用程序占用的空间大小
     */
    private static class QueryPackageSizeTask extends AsyncTask<SDKReportClientBridge.LogExtraInfo, Void, SDKReportClientBridge.LogExtraInfo>
    {
        //成员变量
        private long beginTime = 0;
        private String errorDesc;
        private Activity activity;

        // constructor
        QueryPackageSizeTask(Activity activity, String desc)
        {
            this.activity = activity;
            this.errorDesc = desc;
            // The start time is taken when the task is built, so the elapsed time logged in
            // onPostExecute also counts the time the task waited in the queue.
            beginTime = System.currentTimeMillis();
        }

        @Override
        protected SDKReportClientBridge.LogExtraInfo doInBackground(SDKReportClientBridge.LogExtraInfo... args)
        {
            // Without an argument there is nothing to fill; the null result makes onPostExecute
            // send nothing.
            if (args == null || args.length == 0)
            {
                return null;
            }
            // The same object passed to execute is filled by the callback and returned, so
            // onPostExecute reads the fields written there.
            final SDKReportClientBridge.LogExtraInfo info = args[0];

            //获取应用程序占用空间大小
            Utile.QueryPackageSize(this.activity, this.activity.getPackageName(), new Utile.OnPackageSizeCallback()
            {
                @Override
                public void onStats(long codeSize, long dataSize, long cacheSize)
                {
                    int availableSize = 0;
                    int totalSize = 0;
                    try
                    {
                        //获取游戏数据存储路径的磁盘可用大小和总大小
                        String path = DeviceEnvironment.GetPersistentAssetsDataPath();
                        StatFs stat = new StatFs(path);

                        long blockSize;
                        long availableBlocks;
                        long blockCount;
                        long availableBytes;
                        long totalBytes;

                        //API18及以上直接获取字节数，否则按块数计算
                        if (android.os.Build.VERSION.SDK_INT >= 18)
                        {
                            availableBytes = stat.getAvailableBytes();
                            totalBytes = stat.getTotalBytes();
                        }
                        else
                        {
                            blockSize = stat.getBlockSize();
                            availableBlocks = stat.getAvailableBlocks();
                            blockCount = stat.getBlockCount();
                            // Example: a block size of 4096 and 262,144 available blocks give
                            // 1,073,741,824 bytes, which is 1024 MB after the conversion below.
                            availableBytes = blockSize * availableBlocks;
                            totalBytes = blockSize * blockCount;
                        }

                        //换算成MB
                        //根据字节映射到可能的兆字节值：
                        //1 Byte     = 0.000000953674316 MB
                        //1,048,576  = 1 MB
                        //1073741824 = 1024 MB
                        //3435973836 = 3276.8 MB
                        availableSize = Math.round(availableBytes * 0.000000953674316f);
                        totalSize = Math.round(totalBytes * 0.000000953674316f);
                    }
                    catch (Throwable t)
                    {
                        // If StatFs fails, both disk sizes stay 0 and the package sizes are still
                        // computed and reported.
                        Log.e(TAG, "reportExtract, Throwable: " + t.toString());
                    }

                    //获取应用程序包大小，字节换算成MB
                    long appSize = codeSize + dataSize + cacheSize;
                    // The summed package size is rounded up. Example: 1,572,864 bytes is 1.5 MB
                    // and becomes 2, so any non-zero size reports at least 1 MB.
                    double result = Math.ceil(appSize * 0.000000953674316f);
                    long finalResult = (long) result;

                    info.mFreeDiskspace = availableSize;
                    info.mTotalDiskspace = totalSize;
                    info.mPackageSize = (int)finalResult;
                    // The three parts are truncated, not rounded up, so their sum can be less than
                    // mPackageSize. Example: 1.5 MB of code is reported as 1.
                    info.mAppSize = (int)(codeSize * 0.000000953674316f);
                    info.mDataSize = (int)(dataSize * 0.000000953674316f);
                    info.mCacheSize = (int)(cacheSize * 0.000000953674316f);
                }
            });

            return info;
        }

        //运行在 UI 线程中
        @Override
        protected void onPostExecute(SDKReportClientBridge.LogExtraInfo info)
        {
            // A null result comes only from a call without arguments.
            if (info == null)
            {
                return;
            }

            //上报解压情况
            SDKReportClientBridge.SendLog(this.errorDesc, info);
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "desc: " + this.errorDesc +
                    ", freeDiskspace: " + info.mFreeDiskspace + " MB" +
                    ", totalDiskspace: " + info.mTotalDiskspace + " MB" +
                    ", packageSize: " + info.mPackageSize + " MB" +
                    ", elapsed time: " + (endTime - this.beginTime) + " milliseconds");
        }
    }
}
