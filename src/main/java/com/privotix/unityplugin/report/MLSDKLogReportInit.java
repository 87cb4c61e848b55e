/*
 * Starts a native log-report library on a background thread and sends reports through it, holding
 * back reports made while it starts. start first calls checkSwitch, which reads a pipe-separated
 * switch string from Unity player prefs, decides whether reporting runs on this launch and writes
 * back a count lowered by one. If reporting is enabled, start installs a wrapper as the common
 * reporter, then a worker thread copies and loads the library, picks app id, key and endpoints by
 * build mode, applies cached endpoints and one-shot config, waits for a device id and calls init.
 * While sStarting is true the wrapper stores reports in queueItems under sQLock, and flushQueue
 * later either sends them through report, with masked ids when masking is on, or discards them.
 */
package com.privotix.unityplugin.report;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.DeviceInformationSettings;
import com.privotix.unityplugin.DynamicSOLoader;
import com.privotix.unityplugin.NativeLogin;
import com.privotix.unityplugin.SDKCommonReport;
import com.privotix.unityplugin.UnityPlayerPrefs;
import com.privotix.unityplugin.logreport.MLSDKLogReport;
import com.lanrevo.sdk.DeviceInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MLSDKLogReportInit {
    private static final String TAG = "MLSDKLogReportInit";
    /**
     * Set only after the switch enables reporting, so a start call on a disabled launch leaves it
     * false and a later call reads the switch again.
     */
    private static boolean mIsStarted = false;
    /**
     * Holds the result of the native init; it stays false when copying, loading or init fails, and
     * the wrapper then drops every report.
     */
    private static boolean mCanUse = false;
    /**
     * True from class load until the worker ends by success or failure; while true the wrapper
     * queues reports instead of sending them.
     */
    public volatile static boolean sStarting = true;
    public volatile static boolean sEnable = false;
    private static boolean sIsLoggable = false;
    private static boolean sIsLogFileEnabled = false;
    private static boolean sIsUseDataFileCache = false;
    private static boolean sIsBreakOldReport = false;
    private static int sAppId = 0;
    private static int environment = 1;
    /**
     * Stays -1 unless the switch string carries a seventh field that parses as an integer.
     */
    private static int sILogcatLevelChache = -1;
    /**
     * Maps each report key to its values in arrival order; it is created on the first queue call
     * and set back to null by each flush.
     */
    private static Map<String, List<String>> queueItems = null;
    /**
     * Guards queueItems in both queueReport and the flush task, which may run on different
     * threads.
     */
    private static ReentrantLock sQLock = new ReentrantLock();

    public static void start(Activity activity) {
        if (mIsStarted) {
            return;
        }
        // Must run first, because it sets sEnable and the option flags that the worker thread
        // reads later.
        checkSwitch(activity);
        if (!sEnable) {
            // Discards anything queued before this call, since no library will be loaded on this
            // launch.
            flushQueue(true);
            return;
        }
        mIsStarted = true;
        // Installed before the worker starts, so reports made during loading reach the wrapper and
        // are queued while sStarting is true.
        SDKCommonReport.setLogReporter(new MLSDKLogReportWrapper());
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The do-while(false) lets each failure break to one exit; every failure
                        // path clears sStarting before flushing, so later wrapper calls stop
                        // queueing.
                        do {
                            if (!DynamicSOLoader.getInstance().copyOrMoveDynamicLibrary("libmlsdk_logreport", true)) {
                                if (AppInfo.isDebugMode()) {
                                    Log.w(TAG, "start, copy: libmlsdk_logreport, failed");
                                }
                                sStarting = false;
                                flushQueue(true);
                                break;
                            }
                            if (AppInfo.isDebugMode()) {
                                Log.d(TAG, "start, copy: libmlsdk_logreport, succeeded");
                            }
                            if (!DynamicSOLoader.getInstance().loadDynamicLibrary("libmlsdk_logreport")) {
                                if (AppInfo.isDebugMode()) {
                                    Log.w(TAG, "start, load: libmlsdk_logreport, failed");
                                }
                                sStarting = false;
                                flushQueue(true);
                                break;
                            }
                            if (AppInfo.isDebugMode()) {
                                Log.d(TAG, "start, load: libmlsdk_logreport, succeeded");
                            }
                            MLSDKLogReport.setSOLoaded();
                            // Logcat output is on only in debug builds that also have the loggable
                            // flag; both calls use the level from the switch, or -1.
                            MLSDKLogReport.setLogcatEnabled((AppInfo.isDebugMode() && sIsLoggable), sILogcatLevelChache);
                            MLSDKLogReport.setLogcatFileEnabled(sIsLogFileEnabled, sILogcatLevelChache);
                            {
                                String appKey = null;
                                int appId = 0;
                                List<String> domainPortPairs = new ArrayList<>();
                                List<String> iPPortPairs = new ArrayList<>();
                                // Debug builds with package environment "1" get environment 1 and
                                // two IP pairs with no domain; other debug builds get environment
                                // 2; release builds get environment 3.
                                if (AppInfo.isDebugMode()) {
                                    if ("1".equals(AppInfo.getPkgEnv()))
                                    {
                                        appId = 52;
                                        appKey = "YOUR_DEV_APP_KEY";
                                        environment = 1;
                                        iPPortPairs.add("192.168.40.116:30003");
                                        iPPortPairs.add("192.168.40.246:13048");
                                    }
                                    else {
                                        appId = 1004;
                                        appKey = "YOUR_TEST_APP_KEY";
                                        environment = 2;
                                        domainPortPairs.add("loggate-test.example:6403");
                                        iPPortPairs.add("203.0.113.10:6403");
                                    }
                                }
                                else {
                                    appId = 10000;
                                    appKey = "YOUR_RELEASE_APP_KEY";
                                    environment = 3;
                                    domainPortPairs.add("loggate.example:6663");
                                    iPPortPairs.add("203.0.113.20:6663");
                                    iPPortPairs.add("203.0.113.21:6663");
                                }

                                // Stored for report, which sends every item under this id after
                                // startup.
                                sAppId = appId;
                                {
                                    // The persistent directory under the app's external files dir
                                    // is set before setEnvironment and init.
                                    String persistentDir = activity.getExternalFilesDir("").getAbsolutePath();
                                    MLSDKLogReport.setPersistentDir(sAppId, persistentDir);
                                }
                                MLSDKLogReport.setEnvironment(sAppId, environment, domainPortPairs, iPPortPairs);

                                // Cached endpoint lists come from comma-separated prefs stored per
                                // app id; for example "a:1,b:2" becomes ["a:1", "b:2"], and a
                                // missing or empty entry falls back to a copy of the built-in
                                // list.
                                String cacheDomainPortPairs = null;
                                List<String> cacheDomainPortPairsList = null;
                                String cacheIPPortPairs = null;
                                List<String> cacheIPPortPairsList = null;

                                String cacheKey = "CacheKey_DomainPortPairs_" + appId;
                                if (UnityPlayerPrefs.contains(activity, cacheKey)) {
                                    cacheDomainPortPairs = UnityPlayerPrefs.getString(activity, cacheKey);
                                    if (AppInfo.isDebugMode()) {
                                        Log.d(TAG, "start, cacheDomainPortPairs:" + cacheDomainPortPairs + "");
                                    }

                                    if (!TextUtils.isEmpty(cacheDomainPortPairs)) {
                                        cacheDomainPortPairsList = new ArrayList<>();
                                        String[] cacheDPPairsArr = cacheDomainPortPairs.split(",");
                                        Collections.addAll(cacheDomainPortPairsList, cacheDPPairsArr);
                                    }
                                }
                                cacheKey = "CacheKey_IPPortPairs_" + appId;
                                if (UnityPlayerPrefs.contains(activity, cacheKey)) {
                                    cacheIPPortPairs = UnityPlayerPrefs.getString(activity, cacheKey);
                                    if (AppInfo.isDebugMode()) {
                                        Log.d(TAG, "start, cacheIPPortPairs:" + cacheIPPortPairs + "");
                                    }

                                    if (!TextUtils.isEmpty(cacheIPPortPairs)) {
                                        cacheIPPortPairsList = new ArrayList<>();
                                        String[] cacheIPPArr = cacheIPPortPairs.split(",");
                                        Collections.addAll(cacheIPPortPairsList, cacheIPPArr);
                                    }
                                }

                                if (cacheDomainPortPairsList == null) {
                                    cacheDomainPortPairsList = new ArrayList<>(domainPortPairs);
                                }
                                if (cacheIPPortPairsList == null) {
                                    cacheIPPortPairsList = new ArrayList<>(iPPortPairs);
                                }

                                // One-shot config: the entry is removed before parsing, so a value
                                // that fails to parse is not tried again on the next launch.
                                cacheKey = "NewOssCtrolActivity_Client_sSdkParam_j";
                                String sSdkParam = UnityPlayerPrefs.getString(activity, cacheKey, "");
                                if (!TextUtils.isEmpty(sSdkParam)) {
                                    UnityPlayerPrefs.remove(activity, cacheKey);

                                    try {
                                        JSONObject jsonObject = new JSONObject(sSdkParam);
                                        HashMap<String, Object> map = new HashMap<>();
                                        Iterator<String> iterator = jsonObject.keys();
                                        String key;
                                        while (iterator.hasNext()) {
                                            key = iterator.next();
                                            // optString turns every value into a string, so a
                                            // nested object or number reaches changeConfig as its
                                            // text form.
                                            map.put(key, jsonObject.optString(key));
                                        }
                                        MLSDKLogReport.changeConfig(sAppId, map);
                                    }
                                    catch (Throwable e) {
                                        if (AppInfo.isDebugMode()) {
                                            Log.d(TAG, "start, changeConfig, Exception:" + e + "");
                                        }
                                    }
                                }

                                // Native zone and account ids are preferred; a value of zero or
                                // below falls back to the C# side, and the zone is narrowed to
                                // int.
                                int zoneId = (int) AppInfo.getNativeZoneId();
                                if (zoneId <= 0) {
                                    zoneId = (int) AppInfo.getCSharpZoneId();
                                }
                                long accountId = AppInfo.getNativeAccountId();
                                if (accountId <= 0) {
                                    accountId = AppInfo.getCSharpAccountId();
                                }
                                // Wait until the device id becomes available
                                String deviceId = "";
                                // Polls every 20 ms with no time limit, treating null like empty;
                                // setUserInfo, init and the queue flush all wait for a non-empty
                                // device id.
                                while (deviceId == null || deviceId.isEmpty()) {
                                    try {
                                        Thread.sleep(20);
                                    }
                                    catch (Throwable ignored) {}
                                    deviceId = NativeLogin.getDeviceID();
                                }
                                MLSDKLogReport.setUserInfo(appId, zoneId, accountId, 0, deviceId);
                                mCanUse = MLSDKLogReport.init(appId, appKey, deviceId, cacheDomainPortPairsList, cacheIPPortPairsList, sIsUseDataFileCache);
                            }
                            // sStarting is cleared before the flush so that new wrapper calls skip
                            // the queue; queued items are sent if init succeeded and dropped if
                            // not.
                            sStarting = false;
                            flushQueue(!mCanUse);
                        } while (false);
                    }
                    catch (Throwable e) {
                        // Any exception on the worker ends the starting state and discards the
                        // queue, leaving mCanUse as it was.
                        if (AppInfo.isDebugMode()) {
                            Log.e(TAG, "start, init, Throwable: " + e.toString());
                        }
                        sStarting = false;
                        flushQueue(true);
                    }
                }
            }).start();
        }
        catch (Throwable e) {
            if (AppInfo.isDebugMode()) {
                Log.e(TAG, "start, Throwable: " + e.toString());
            }
        }
    }

    public static boolean canUse() {
        return mCanUse;
    }

    public static void report(String key, String value) {
        // Empty keys or values are ignored before the key gets its prefix.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        String url = "reportserver_" + key;
        // Carriage returns and newlines become two-character escapes so the value stays on one
        // line; for example "a" newline "b" is sent as a\nb.
        value = value.replace("\r", "\\r").replace("\n", "\\n");
        MLSDKLogReport.send(sAppId, url, value, false);
    }

    /**
     * Queues without checking sEnable; duplicate values are kept, and each key's values stay in
     * call order.
     */
    public static void queueReport(String key, String value) {
        sQLock.lock();

        try {
            if (queueItems == null) {
                queueItems = new HashMap<>();
            }
            List<String> node;
            if (!queueItems.containsKey(key)) {
                node = new LinkedList<>();
                queueItems.put(key, node);
            }
            else {
                node = queueItems.get(key);
            }
            node.add(value);
        }
        catch (Throwable e) {
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "queueReport, Exception:" + e + "");
            }
        }

        sQLock.unlock();
    }

    public static void flushQueue(final boolean drop) {
        // The masking choice is read once, at call time, and shared by the whole flush.
        final boolean mask = DeviceInformationSettings.shouldMask();
        final Runnable flushTask = new Runnable() {
            @Override
            public void run() {
                sQLock.lock();

                try {
                    if (queueItems != null) {
                        if (AppInfo.isDebugMode()) {
                            Log.d(TAG, "flushQueue, drop:" + drop + " size:" + queueItems.size());
                        }
                        // With drop true the items are discarded without being sent, but the map
                        // is still cleared.
                        if (!drop) {
                            // Keys come out in HashMap order, so order is kept only within one
                            // key, not across keys.
                            for (String key : queueItems.keySet()) {
                                List<String> node = queueItems.get(key);
                                for (int i = 0; i < node.size(); i++) {
                                    String item = node.get(i);
                                    // Each device-id placeholder is replaced with its masked
                                    // value; when masking is off, items are sent with the
                                    // placeholders unchanged.
                                    if (mask && item != null) {
                                        if (item.contains("{mlsdk_id_device_uniqueid}")) {
                                            item = item.replace("{mlsdk_id_device_uniqueid}", DeviceInformation.GetMaskParams("mask_id_device_uniqueid"));
                                        }
                                        if (item.contains("{mlsdk_id_android_id}")) {
                                            item = item.replace("{mlsdk_id_android_id}", DeviceInformation.GetMaskParams("mask_id_android_id"));
                                        }
                                        if (item.contains("{mlsdk_id_advertising_id}")) {
                                            item = item.replace("{mlsdk_id_advertising_id}", DeviceInformation.GetMaskParams("mask_id_advertising_id"));
                                        }
                                        if (item.contains("{mlsdk_id_appset_id}")) {
                                            item = item.replace("{mlsdk_id_appset_id}", DeviceInformation.GetMaskParams("mask_id_appset_id"));
                                        }
                                        if (item.contains("{mlsdk_id_drm_id}")) {
                                            item = item.replace("{mlsdk_id_drm_id}", DeviceInformation.GetMaskParams("mask_id_drm_id"));
                                        }
                                        if (item.contains("{mlsdk_id_mac_address}")) {
                                            item = item.replace("{mlsdk_id_mac_address}", DeviceInformation.GetMaskParams("mask_id_mac_address"));
                                        }
                                    }
                                    // Calls report directly rather than the wrapper, so flushed
                                    // items are never queued again, even while sStarting is true.
                                    report(key, item);
                                }
                            }
                        }
                        // The map is nulled so the next queueReport call starts a new one.
                        queueItems.clear();
                        queueItems = null;
                    }
                }
                catch (Throwable e) {
                    if (AppInfo.isDebugMode()) {
                        Log.d(TAG, "flushQueue, Exception:" + e + "");
                    }
                }

                sQLock.unlock();
            }
        };
        // With masking, the flush waits on its own thread, polling every 80 ms until
        // DeviceInformation reports it has finished; without masking it runs on the caller's
        // thread before returning.
        if (mask) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!DeviceInformation.IsFinished()) {
                        try {
                            Thread.sleep(80);
                        }
                        catch (Throwable ignored) {}
                    }
                    flushTask.run();
                }
            }).start();
        }
        else {
            flushTask.run();
        }
    }

    // conf format: count|loggable|logFile|useDataFileCache|breakOldReport|(unused)|logcatLevel
    private static void checkSwitch(Activity activity) {
        try {
            // A missing key reads as "-1", which disables reporting and writes nothing back.
            String conf = UnityPlayerPrefs.getString(activity, "Key_SwitchSDKReport_j", "-1");
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "checkSwitch, conf:" + conf);
            }
            if ("-1".equals(conf)) {
                sEnable = false;
                return;
            }
            // Example: "3|1|0|1|0|x|4" enables reporting, stores "2|1|0|1|0|x|4", sets loggable
            // and data-file cache on, log file and break-old off, skips "x" and sets level 4.
            String[] arrays = conf.split("\\|");
            int confIndex = 0;
            String confValue = arrays[confIndex++];
            // A non-numeric first field throws, is caught below, and leaves sEnable and the flags
            // as they were.
            int confValueInt = Integer.parseInt(confValue);
            sEnable = confValueInt > 0;
            if (!sEnable) {
                // A count of zero or below disables this launch and removes the key.
                setNextConf(activity, null);
                return;
            }

            String nextConf;
            confValueInt--;
            // A count of 1 is used up on this launch, so the key is removed and the next launch
            // reads "-1".
            if (confValueInt > 0) {
                nextConf = "" + confValueInt;
                // The substring starts at the first '|', so every field after the count is written
                // back unchanged.
                nextConf += conf.substring(confValue.length(), conf.length());
            }
            else {
                nextConf = null;
            }
            setNextConf(activity, nextConf);

            // Each option field is read only if present; a missing field keeps its current value,
            // and anything but "1" means off.
            if (arrays.length > confIndex) {
                confValue = arrays[confIndex++];
                sIsLoggable = "1".equals(confValue);
            }
            if (arrays.length > confIndex) {
                confValue = arrays[confIndex++];
                sIsLogFileEnabled = "1".equals(confValue);
            }
            if (arrays.length > confIndex) {
                confValue = arrays[confIndex++];
                sIsUseDataFileCache = "1".equals(confValue);
            }
            if (arrays.length > confIndex) {
                confValue = arrays[confIndex++];
                sIsBreakOldReport = "1".equals(confValue);
            }
            if (arrays.length > confIndex) {
                // The sixth field is skipped; the logcat level is read only when a seventh exists,
                // and a bad number keeps the old value.
                confValue = arrays[confIndex++];
                if (arrays.length > confIndex) {
                    confValue = arrays[confIndex];
                    try {
                        sILogcatLevelChache = Integer.parseInt(confValue);
                    }
                    catch (Throwable e) {
                        if (AppInfo.isDebugMode()) {
                            Log.e(TAG, "checkSwitch, LogcatLevelChache, Exception:" + e.toString());
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            if (AppInfo.isDebugMode()) {
                Log.e(TAG, "checkSwitch, Exception:" + e.toString());
            }
        }
    }

    private static void setNextConf(Activity activity, String conf) {
        try {
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "setNextConf, conf:" + conf);
            }
            // Null or empty removes the key, so the next launch reads "-1" and stays disabled.
            if (TextUtils.isEmpty(conf)) {
                UnityPlayerPrefs.remove(activity, "Key_SwitchSDKReport_j");
            }
            else {
                UnityPlayerPrefs.setString(activity, "Key_SwitchSDKReport_j", conf);
            }
        }
        catch (Throwable e) {
            if (AppInfo.isDebugMode()) {
                Log.e(TAG, "setNextConf, Exception:" + e.toString());
            }
        }
    }

    /**
     * Routes common reports by startup state: queued while starting, dropped when disabled or init
     * failed, and sent directly otherwise.
     */
    private static class MLSDKLogReportWrapper implements ILogReporter {
        @Override
        public void report(String key, String value) {
            if (sStarting) {
                queueReport(key , value);
                // The worker may have flushed between the check above and the queue call, leaving
                // this item in a new map, so it is flushed again with the same drop rule.
                if (!sStarting) {
                    // Init ended while the item was being queued, so it may sit in a new map.
                    flushQueue(!canUse());
                }
                return;
            }
            if (!sEnable) {
                return;
            }
            if (!canUse()) {
                return;
            }
            MLSDKLogReportInit.report(key , value);
        }
        @Override
        public boolean isBreakOldReport() {
            // Reports false until startup has finished with reporting enabled and init succeeded;
            // after that it returns the switch's fifth field.
            if (sStarting) {
                return false;
            }
            if (!sEnable) {
                return false;
            }
            if (!canUse()) {
                return false;
            }
            return sIsBreakOldReport;
        }
    }
}
