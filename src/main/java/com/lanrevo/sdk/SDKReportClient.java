/*
 * Builds pipe-separated diagnostic log records and sends them through SDKCommonReport on a single
 * background thread. Init must run first: it stores the activity and the shared preferences that
 * WrapLog and SendLogLite use. Each public send method queues SendReportInternal, which calls
 * WrapLog at send time. WrapLog resolves identifiers from DeviceInformation, AppInfo and Util,
 * with fallbacks and debug warnings, then appends the caller's step or error text and the
 * LogExtraInfo figures. SendLogLite keeps a per-message counter in preferences so each distinct
 * text is sent once.
 */
package com.lanrevo.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.MobaGameGSDKManager;
import com.privotix.unityplugin.SDKCommonReport;
import com.privotix.unityplugin.SDKReportClientBridge.LogExtraInfo;
import com.privotix.unityplugin.device.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKReportClient {
    /**
     * Set by Init and used for identifier lookups and preferences; null until Init runs.
     */
    private static Activity mActivity;
    
    // gps adid打印该日志标记
    private static boolean mIsGPSAdIdLogW = false;

    private static final String TAG = "SDKReportClient";
    private static boolean mIsDebugMode = false;
    /**
     * Set from outside and read on the executor thread, hence volatile; WrapLog turns null into
     * empty and writes it as the 27th field.
     */
    public volatile static String mScriptingBackend = "";
    /**
     * One thread, so reports are built and sent one at a time in the order they were queued, off
     * the caller's thread.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    private static SharedPreferences mSharedPreferences = null ;

    /**
     * Must precede any send: without it mSharedPreferences is null, and the preference writes in
     * WrapLog and SendLogLite throw and are caught.
     */
    public static void Init(Activity activity, boolean isGameProcess) {
        mActivity = activity;
        mSharedPreferences = AppInfo.getSharedPrefs(activity);

        mIsDebugMode = AppInfo.isDebugMode();
        // The summary is built only in debug mode; the game process logs it at debug level, others
        // at verbose.
        if (mIsDebugMode) {
            StringBuilder sb = new StringBuilder();
            sb.append("Init");
            sb.append(", isGameProcess: " + isGameProcess);
            sb.append(", sandbox: " + AppInfo.isDebugMode());
            sb.append(", channel: " + AppInfo.getChannel());
            sb.append("\n");
            sb.append(", APKVersionCode: " + AppInfo.getAPKVersionCode());
            sb.append(", streamVersion: " + AppInfo.getVersion());
            sb.append(", streamClientVersion: " + AppInfo.getClientVersion());
            sb.append(", streamRealVersion: " + AppInfo.getRealVersion());
            sb.append(", engineVersion: " + AppInfo.getEngineVersion() + "(" + AppInfo.getEngineInnerVersion() + ")");
            sb.append(", engineBuildVersion: " + AppInfo.getEngineBuildVersion());
            sb.append("\n");
            sb.append(", externalRealVersion: " + AppInfo.getExternalRealVersion(""));
            sb.append(", clientGameVesion: " + AppInfo.getClientGameVersion());
            sb.append("\n");
            sb.append(", OSVersion: " + AppInfo.getOSVersion());
            sb.append(", GPSAdId: " + AppInfo.getGPSAdId());
            sb.append("\n");
            sb.append(", APKUUId: " + AppInfo.getAPKUUId());
            sb.append(", LastAPKUUId: " + AppInfo.getLastAPKUUId());
            sb.append(", InstallUUID: " + AppInfo.getInstallUUID(mActivity));
            sb.append(", ExtractUUId: " + AppInfo.getExtractUUId(mActivity));
            sb.append("\n");
            sb.append(", AppBeginTime: " + AppInfo.getAppBeginTime());
            sb.append(", SceneProcessId: " + AppInfo.getSceneProcessId());
            sb.append(", SceneSessionId: " + AppInfo.getSceneSessionId());
            sb.append(", SceneName: " + AppInfo.getSceneName());
            sb.append("\n");
            sb.append(", InstallLaunchCount: " + AppInfo.getInstallLaunchCount());
            sb.append(", GameLoginCount: " + AppInfo.getGameLoginCount());
            sb.append(", LaunchCount: " + AppInfo.getLaunchCount());

            if (false == isGameProcess) {
                Log.v(TAG, sb.toString());
            } else {
                Log.d(TAG, sb.toString());
            }
        }
    }

    /**
     * Runs on the executor thread, so identifiers reflect the state when the report is sent, not
     * when it was queued.
     */
    protected static String WrapLog(String stepDesc, String errorDesc, LogExtraInfo extraInfo) {
        if (false == TextUtils.isEmpty(stepDesc)) {
            // Carriage returns and newlines become a literal backslash-r and backslash-n so the
            // record stays on one line.
            stepDesc = stepDesc.replace("\r", "\\r");
            stepDesc = stepDesc.replace("\n", "\\n");
        }

        if (false == TextUtils.isEmpty(errorDesc)) {
            errorDesc = errorDesc.replace("\r", "\\r");
            errorDesc = errorDesc.replace("\n", "\\n");
        }

        // Resolution order: the id cached in AppInfo, then the collected gps_adid. A found value
        // is cached in AppInfo and saved under "__GPSAdId__" so later records skip the lookup. An
        // empty result is kept, and mIsGPSAdIdLogW limits the warning to once per process.
        String gpsAdId = AppInfo.getGPSAdId();
        if (null == gpsAdId || gpsAdId.isEmpty()) {
            String gpsAdIdTmp = DeviceInformation.GetParams("gps_adid");
            if (null != gpsAdIdTmp && false == gpsAdIdTmp.isEmpty()) {
                gpsAdId = gpsAdIdTmp;
                AppInfo.setGPSAdId(gpsAdId);
                try {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("__GPSAdId__", gpsAdId);
                    // commit writes synchronously, on the executor thread.
                    editor.commit();
                }catch (Throwable throwable) {
                }
            }
            if (null == gpsAdId || gpsAdId.isEmpty()) {
                if (AppInfo.isDebugMode() && !mIsGPSAdIdLogW) {
                    mIsGPSAdIdLogW = true;
                    Log.w(TAG, "Warning, gps_adid is null or empty");
                }
            }
        }

        // Falls back to computing the MAC digest directly when the collector has not supplied one,
        // for example before FatchWifiStateInfo runs.
        String macMd5 = DeviceInformation.GetParams("mac_md5");
        if (null == macMd5 || macMd5.isEmpty()) {
            macMd5 = Util.getMACMD5(mActivity);
            if (null == macMd5 || macMd5.isEmpty()) {
                if (AppInfo.isDebugMode()) {
                    Log.w(TAG, "Warning, mac_md5 is null or empty");
                }
            }
        }

        String androidId = DeviceInformation.GetParams("android_id");
        if (null == androidId || androidId.isEmpty()) {
            // Where CN is available, the Android ID is read only after the user has agreed to
            // privacy protection; otherwise it stays empty.
            if(AppInfo.isCNAvailable()){
                if (MobaGameGSDKManager.isAgreedPrivacyProtection(mActivity)) {
                    androidId = Util.getAndroidId(mActivity);
                }
            } else {
                androidId = Util.getAndroidId(mActivity);
            }
            
            if (null == androidId || androidId.isEmpty()) {
                if (AppInfo.isDebugMode()) {
                    Log.w(TAG, "Warning, android_id is null or empty");
                }
            }
        }

        // Channel and install UUID joined by '&', such as "ch1&abc", so they fill a single pipe
        // field.
        String clientId = AppInfo.getChannel() + "&" + AppInfo.getInstallUUID(mActivity);

        // No fallback here: an empty CPU type only triggers a warning, and a null one is written
        // as the text "null".
        String cpuType = Util.getCPUType(mActivity);
        if (null == cpuType || cpuType.isEmpty()) {
            if (AppInfo.isDebugMode()) {
                Log.w(TAG, "Warning, cpu_type is null or empty");
            }
        }

        // Model and manufacturer come first from the collected map, then from Util; they are
        // written together as model&brand.
        String devicePhone = DeviceInformation.GetParams("device_name");
        if (null == devicePhone || devicePhone.isEmpty()) {
            devicePhone = Util.getDeviceModel();
            if (null == devicePhone || devicePhone.isEmpty()) {
                if (AppInfo.isDebugMode()) {
                    Log.w(TAG, "Warning, device_model is null or empty");
                }
            }
        }

        String deviceBrand = DeviceInformation.GetParams("device_manufacturer");
        if (null == deviceBrand || deviceBrand.isEmpty()) {
            deviceBrand = Util.getManufacturer();
            if (null == deviceBrand || deviceBrand.isEmpty()) {
                if (AppInfo.isDebugMode()) {
                    Log.w(TAG, "Warning, device_manufacturer is null or empty");
                }
            }
        }

        if (null == mScriptingBackend || mScriptingBackend.isEmpty()) {
            mScriptingBackend = "";
            if (AppInfo.isDebugMode()) {
                Log.w(TAG, "Warning, scripting backend is null or empty");
            }
        }

        // Field order is fixed: eight identifier and text fields, then the LogExtraInfo figures
        // mixed with version data, then session fields, 33 in all. A reader that splits on '|'
        // sees every later field shift if one is added or moved.
        StringBuilder sb = new StringBuilder();
        sb.append(gpsAdId);
        sb.append("|");
        sb.append(macMd5);
        sb.append("|");
        sb.append(androidId);
        sb.append("|");
        sb.append(clientId);
        sb.append("|");
        sb.append(cpuType);
        sb.append("|");
        sb.append(devicePhone + "&" + deviceBrand);
        sb.append("|");
        sb.append(stepDesc);
        sb.append("|");
        sb.append(errorDesc);

        // A null extraInfo is replaced by a default instance so its fields can still be appended.
        if (null == extraInfo) {
            extraInfo = new LogExtraInfo();
        }

        sb.append("|");
        sb.append(extraInfo.mUnzipTotalTimeMS);
        sb.append("|");
        sb.append(extraInfo.mUnzipErrorFile);
        sb.append("|");
        sb.append(extraInfo.mFreeDiskspace);
        sb.append("|");
        sb.append(extraInfo.mTotalDiskspace);
        sb.append("|");
        sb.append(extraInfo.mPackageSize);
        sb.append("|");
        sb.append(extraInfo.mAppSize);
        sb.append("|");
        sb.append(extraInfo.mDataSize);
        sb.append("|");
        sb.append(extraInfo.mCacheSize);
        sb.append("|");
        sb.append(AppInfo.getOSVersion());
        sb.append("|");
        sb.append(AppInfo.getEngineVersion());
        sb.append("|");
        sb.append(AppInfo.getEngineInnerVersion());
        sb.append("|");
        sb.append(extraInfo.mUnzipVersion);
        sb.append("|");
        sb.append(extraInfo.mCPUMaxFreq);
        sb.append("|");
        sb.append(extraInfo.mSystemMemory);
        sb.append("|");
        sb.append(extraInfo.mAvailableMemory);
        sb.append("|");
        sb.append(extraInfo.mPSSBegin);
        sb.append("|");
        sb.append(extraInfo.mPSSEnd);
        sb.append("|");
        sb.append(extraInfo.mThreadCount);

        sb.append("|");
        sb.append(mScriptingBackend);
        sb.append("|");
        sb.append(AppInfo.getAPKUUId());
        sb.append("|");
        sb.append(AppInfo.getInstallLaunchCount());
        sb.append("|");
        sb.append(AppInfo.getSceneName());
        sb.append("|");
        sb.append(AppInfo.getSceneProcessId());
        sb.append("|");
        sb.append(AppInfo.getSceneSessionId());
        sb.append("|");
        sb.append(AppInfo.getExtractUUId(mActivity));

        return sb.toString();
    }

    /**
     * Deduplicates by the MD5 of the text, or the text itself when hashing yields nothing. The
     * counter is 0 on the first call and is saved as 1 through apply, which saves asynchronously;
     * any later call with the same text returns before sending. If preferences fail, the error is
     * logged and the report is still sent.
     */
    public static void SendLogLite(String log) {
        try {
            String key = Util.md5(log);
            if (null == key || key.isEmpty()) {
                key = log;
            }

            int oleValue = mSharedPreferences.getInt(key, 0);
            if (oleValue >= 1) {
                return;
            }

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(key, oleValue + 1);
            editor.apply();
        } catch (Throwable throwable) {
            Log.e(TAG, "SendLogLite, Throwable: " + throwable.toString());
        }

        // The text goes in the step slot with "nil" for the error, the reverse of SendLog and
        // SendError.
        SendReportInternal(log, "nil", new LogExtraInfo());
    }

    /**
     * extraInfo is passed through as given; WrapLog substitutes a default for null.
     */
    public static void SendLog(String log, LogExtraInfo extraInfo) {
        SendReportInternal("nil", log, extraInfo);
    }

    /** True while reports are still being sent. */
    public static boolean IsRunging() {
        return SDKCommonReport.IsRunging();
    }

    public static void SendError(String err) {
        SendReportInternal("nil", err, new LogExtraInfo());
    }

    /**
     * The queued task captures the parameters, so they must stay effectively final; WrapLog and
     * SendReport both run on the executor thread.
     */
    private static void SendReportInternal(String stepDesc, String errorDesc, LogExtraInfo extraInfo) {
        sExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                String finalLog = WrapLog(stepDesc, errorDesc, extraInfo);

                // Version code and client version followed by a fixed 0, joined by '|'.
                String platformVersion = AppInfo.getAPKVersionCode() + "|" + AppInfo.getClientVersion() + "|0";

                SDKCommonReport.SendReport(platformVersion, "unity2017_launch_log", finalLog);
            }
        });
    }
}
