/*
 * Connects a game client to a crash-reporting service. InitConfig saves settings from a JSON
 * string into the "__gpm__" preferences, and InitJava reads them back through loadLocalConfig,
 * derives the version and channel fields, and initializes CrashService on the main thread. The
 * main-thread Handler that InitJava creates gates runOnMainThread, so AddCustomParams, AddTags and
 * SetScriptStackCallback drop their work until InitJava has run with enable true. Three listeners
 * record device ids, write a cache-file marker after each crash upload, and report failed network
 * requests through SDKReportClient. ReadBuildid collects library build ids, and SetBuildid hands
 * them to CrashService once running is set.
 */
package com.weltara.sdk.gsdk.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.upload.CrashUploadHandler;
import com.bytedance.ttgame.module.crash.CrashInitConfig;
import com.bytedance.ttgame.module.crash.CrashService;
import com.bytedance.ttgame.module.crash.IScriptCallback;
import com.bytedance.ttgame.module.crash.OnDeviceConfigReadyListener;
import com.bytedance.ttgame.module.crash.OnNetworkClientListener;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.Utile;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GPM {
    private static final String SP_GPM = "__gpm__";
    private static final String SP_GPM_ENABLE = "enable";
    private static final String SP_GPM_ENABLE_ALOG = "__gpm__alog";
    private static final String SP_GPM_ENABLE_NEWANRMONITOR = "__gpm__enableNewAnrMonitor";
    private static final String SP_GPM_APPID = "appid";
    private static final String SP_GPM_ZONEID = "zoneid";
    private static final String SP_GPM_USERID = "userid";
    private static final String SP_GPM_CHANNEL = "channel";
    private static final String SP_GPM_SERVERREGION = "serverRegion";
    private static final String SP_GPM_APP_NAME = "appName";
    private static final String SP_GPM_APP_VERSION = "app_version";
    private static final String SP_GPM_APP_VERSION_CODE = "version_code";
    private static final String SP_GPM_UPDATE_VERSION_CODE = "update_version_code";

    private static final String TAG = "GPM";
    /**
     * Gates every log call in this class; it is set from the JSON "debug" field or from SetDebug.
     */
    private static boolean DEBUG = false;
    /**
     * Set by InitJava; the null checks on it make the public methods no-ops before then.
     */
    private static Context sContext = null;

    /**
     * Becomes true only after CrashService.init has returned without throwing; SetBuildid waits
     * for it.
     */
    private static boolean running = false;
    /**
     * Also serves as a once-only guard, because InitJava returns early when it is non-null, and
     * that includes the case where the earlier init attempt threw.
     */
    private static Handler mainThreadHandler = null;
    /**
     * Created only when enableAlog is on; otherwise LogI, LogW and LogE do nothing.
     */
    private static Alog logger = null;

    //Config
    private static boolean enable;
    private static boolean enableNewAnrMonitor = false;
    private static boolean enableAlog = false;
    private static String appId;
    private static String userId;
    private static String zoneId;
    private static String channel;
    private static int serverRegion = 20;
    private static String appName;
    private static String appVersion;
    private static String appVersionCode;
    private static String updateVersionCode;
    /**
     * Keys have the form "<name>.so". ReadBuildid fills the map and SetBuildid drains it; both
     * methods synchronize on the class.
     */
    private static Map<String, String> buildid = new HashMap();
    /**
     * Written by onDeviceConfigReadyListener; GetDeviceId and GetInstallId return "" until that
     * callback fires.
     */
    private static String _deviceId;
    private static String _installId;


    private static OnDeviceConfigReadyListener onDeviceConfigReadyListener = new OnDeviceConfigReadyListener() {
        @Override
        public void onUpdate(String deviceId, String installId) {
            if(DEBUG){
                Log.d(TAG, String.format("onDeviceConfigReadyListener, onUpdate, deviceId:%s,installId:%s", deviceId, installId));
            }

            _deviceId = deviceId;
            _installId = installId;
        }
    };

    private static CrashUploadHandler crashUploadHandler = new CrashUploadHandler() {
        @Override
        public void afterUploadOne(CrashType crashType, CrashInfo crashInfo) {
            if (crashType == null || crashInfo == null) {
                return;
            }

            if(DEBUG){
                Log.d(TAG, String.format("crashUploadHandler, afterUploadOne type:%s\tinfo:%s", crashType.toString(), crashInfo.toString()));
            }

            // Only the crash type is used; crashInfo is only logged.
            writeCrashInfo(crashType);
        }
    };

    private static OnNetworkClientListener onNetworkClientListener = new OnNetworkClientListener() {
        @Override
        public void onFinished(Map<String, String> params) {
            if (sContext == null) {
                return;
            }

            try {
                Context context = sContext.getApplicationContext();
                // Reflection is used, so a missing class or method ends up in the catch below and
                // is logged only in debug mode.
                Class util = Class.forName("com.privotix.unityplugin.Utile");
                Method GetSharedPreferences = util.getDeclaredMethod("GetSharedPreferences", Context.class, String.class);

                String enableCacheInfo = (String)GetSharedPreferences.invoke(null, context, "__gpm__report_off");
                // Reporting goes on only when the "__gpm__report_off" preference is exactly "0";
                // any other value stops here.
                if (!enableCacheInfo.equals("0")) {
                    return;
                }

                GetSharedPreferences.invoke(null, context, "reportBasicInfo");

                Class report = Class.forName("com.lanrevo.sdk.SDKReportClient");
                Method SendError = report.getDeclaredMethod("SendError", String.class);
                if (params == null || params.isEmpty()) {
                    return;
                }

                Object success = params.get("success");
                if (success == null) {
                    return;
                }

                // Only failed requests are reported. Boolean.parseBoolean ignores case, so both
                // "true" and "TRUE" stop here.
                if (Boolean.parseBoolean(success.toString())) {
                    return;
                }

                // A missing or malformed "url" value makes the URL constructor throw, and the
                // catch below absorbs it.
                URL url = new URL(params.get("url"));
                String host = url.getHost();
                String file = url.getPath();
                if (TextUtils.isEmpty(host)) {
                    return;
                }

                if (file == null) {
                    file = "";
                }

                SendError.invoke(null, "0&" + URLEncoder.encode(url.toString(), "UTF-8") + "&" + URLEncoder.encode(host, "UTF-8") + "&" + URLEncoder.encode(file, "UTF-8"));
            } catch (Exception e){
                if(DEBUG){
                    Log.e(TAG, "OnNetworkClientListener, onFinished, Exception: " + e.toString());
                }
            }
        }
    };

    /**
     * Loads the configuration, stops if reporting is disabled or init has already started,
     * optionally starts Alog, and then initializes CrashService on the main thread using the given
     * activity name and process flag.
     */
    public static void InitJava(Application  app, String unityActivity, boolean gameProcess) {
        try {
            sContext = app.getApplicationContext();
            if(sContext == null){
                return;
            }

            // This must come before the enable check, because loadLocalConfig computes enable from
            // the preferences and the locale rule.
            loadLocalConfig(sContext);

            if (!enable) {
                return;
            }

            if(mainThreadHandler != null){
                return;
            }

            if(enableAlog){
                logger = new Alog();
                logger.Init(app, DEBUG);
            }

            // The handler must exist before runOnMainThread, which silently drops work without it.
            // When InitJava is called off the main thread, init is posted, so InitJava returns
            // before CrashService is ready.
            mainThreadHandler = new Handler(Looper.getMainLooper());
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CrashInitConfig.Builder builder = new CrashInitConfig.Builder();
                        // The same flag drives both the new ANR monitor and the ANR check.
                        builder.aid(appId)
                                .channel(channel)
                                .gameActivityName(unityActivity)
                                .serverRegion(serverRegion)
                                .debug(DEBUG)
                                .userId(userId)
                                .appName(appName)
                                .isGameProcess(gameProcess)
                                .deviceConfigReadyListener(onDeviceConfigReadyListener)
                                .crashUploadHandler(crashUploadHandler)
                                .networkClientListener(onNetworkClientListener)
                                .enableNewAnrMonitor(enableNewAnrMonitor)
                                .enableAnrCheck(enableNewAnrMonitor);

                        // By the time this runs, loadLocalConfig has replaced a default "1" with
                        // the digits of the app version name, for example "2.3.1" becomes "231".
                        // The version params are skipped only when "1" survived that step.
                        if(!"1".equals(appVersionCode)){
                            Map<String, Object> params = new HashMap();
                            params.put(SP_GPM_APP_VERSION, appVersion);
                            params.put(SP_GPM_APP_VERSION_CODE, appVersionCode);
                            params.put(SP_GPM_UPDATE_VERSION_CODE, updateVersionCode);
                            builder.params(params);
                        }

                        CrashInitConfig config = builder.build();
                        CrashService.getInstance().init(app, config);

                        // running is set before SetBuildid so that ids collected by ReadBuildid
                        // before init are pushed now. Ids read later need another SetBuildid call.
                        running = true;
                        SetBuildid();
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.e(TAG, "Init 1, Exception:" + e.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Init 0, Exception:" + e.toString());
            }
        }
    }

    /**
     * Only DEBUG changes immediately. The other values are saved to preferences and take effect at
     * the next loadLocalConfig, so this must run before InitJava to affect the current session.
     * The "enable" key is written only by SetEnable.
     */
    public static void InitConfig(Activity activity, String json) {
        if(DEBUG) {
            Log.d(TAG, "CrashInitConfig, parameter: " + json);
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jo = new JSONObject(json);
            // Only a value of 1 turns debug on.
            DEBUG = jo.optInt("debug", 0) == 1;

            SharedPreferences sp = activity.getSharedPreferences(SP_GPM, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_GPM_APPID, jo.optString("appId", "6571"));
            editor.putString(SP_GPM_ZONEID, jo.optString("zoneId", "0"));
            editor.putString(SP_GPM_USERID, jo.optString("userId", "0"));
            editor.putString(SP_GPM_CHANNEL, jo.optString("channel", "and_usa"));
            // A separate try block means a non-numeric value such as "eu" skips only this key. The
            // other keys are still saved, and the previously stored region remains.
            try{
                editor.putInt(SP_GPM_SERVERREGION, Integer.parseInt(jo.optString("serverRegion", "20")));
            } catch (Exception e) {
                if(DEBUG) {
                    Log.e(TAG, "CrashInitConfig, Exception: " + e.toString());
                }
            }
            editor.putString(SP_GPM_APP_NAME, jo.optString("appName", "MobileLegends"));
            editor.putString(SP_GPM_APP_VERSION, jo.optString("appVersion", "1.0"));
            editor.putString(SP_GPM_APP_VERSION_CODE, jo.optString("appVersionCode", "1"));
            editor.putString(SP_GPM_UPDATE_VERSION_CODE, jo.optString("updateVersionCode", "1"));
            // apply writes to disk asynchronously, but later reads through getSharedPreferences in
            // this process see the new values at once.
            editor.apply();
        } catch (Exception e) {
            if(DEBUG) {
                Log.e(TAG, "CrashInitConfig, Exception: " + e.toString());
            }
        }
    }

    /**
     * The choice is persisted only; the static enable field, and so IsEnable, keep their old value
     * until the next InitJava.
     */
    public static void SetEnable(int flag){
        if(sContext == null){
            return;
        }

        SharedPreferences sp = sContext.getSharedPreferences(SP_GPM, Activity.MODE_PRIVATE);
        sp.edit().putBoolean(SP_GPM_ENABLE, (flag == 1)).apply();
    }

    /** The enable flag the last InitJava read (FabricManager.useGPM). */
    public static boolean IsEnable(){
        return enable;
    }

    public static void SetDebug(boolean debug){
        DEBUG = debug;
    }

    /**
     * Expects a JSON object. Every value is flattened to a string by optString, so {"level":5}
     * sends "5". Invalid JSON throws inside the runnable and is caught there.
     */
    public static void AddCustomParams(final String parameter) {
        if(sContext == null){
            return;
        }

        if (TextUtils.isEmpty(parameter)) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jParam = new JSONObject(parameter);

                    Iterator<String> keys = jParam.keys();
                    if (keys == null) {
                        return;
                    }

                    Map<String, String> customParams = new HashMap<String, String>();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        customParams.put(key, jParam.optString(key));
                    }

                    CrashService.getInstance().addCustomParams(customParams);
                } catch (Throwable t) {
                    if (DEBUG) {
                        Log.e(TAG, "AddCustomParams, Exception:" + t.toString());
                    }
                }
            }
        });
    }

    /**
     * Works the same way as AddCustomParams but passes the map to addTags.
     */
    public static void AddTags(final String parameter) {
        if(sContext == null){
            return;
        }

        if (TextUtils.isEmpty(parameter)) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jParam = new JSONObject(parameter);

                    Iterator<String> keys = jParam.keys();
                    if (keys == null) {
                        return;
                    }

                    Map<String, String> tags = new HashMap<String, String>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        tags.put(key, jParam.optString(key));
                    }

                    CrashService.getInstance().addTags(tags);
                } catch (Throwable t) {
                    if (DEBUG) {
                        Log.e(TAG, "AddTags, Exception:" + t.toString());
                    }
                }
            }
        });
    }

    private static void loadLocalConfig(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_GPM, Activity.MODE_PRIVATE);

        // Reporting is on by default when SetEnable has never been called.
        enable = sp.getBoolean(SP_GPM_ENABLE, true);
        appId = sp.getString(SP_GPM_APPID, "6571");
        zoneId = sp.getString(SP_GPM_ZONEID, "0");
        userId = sp.getString(SP_GPM_USERID, "0");
        channel = sp.getString(SP_GPM_CHANNEL, "");
        serverRegion = sp.getInt(SP_GPM_SERVERREGION, 20);
        appName = sp.getString(SP_GPM_APP_NAME, "MobileLegends");
        appVersion = sp.getString(SP_GPM_APP_VERSION, "1.0");
        appVersionCode = sp.getString(SP_GPM_APP_VERSION_CODE, "1");
        updateVersionCode = sp.getString(SP_GPM_UPDATE_VERSION_CODE, "1");

        // Each flag is on only when its preference read through Utile is exactly "1".
        enableNewAnrMonitor = "1".equals(Utile.GetSharedPreferences(context, SP_GPM_ENABLE_NEWANRMONITOR, "0"));
        enableAlog = "1".equals(Utile.GetSharedPreferences(context, SP_GPM_ENABLE_ALOG, "0"));

        // While appVersionCode is still the default "1", enable is recomputed from the locale and
        // overrides the stored flag: it becomes false when the default locale's country equals
        // that of Locale.US. If the lookup throws, the stored value stays.
        if("1".equals(appVersionCode)){
            try {
                enable = (!Locale.US.getCountry().equals(Locale.getDefault().getCountry()));
            } catch (Throwable e) {
                //
            }

            if(!enable){
                return;
            }

            // The version name is cut to three fields and the dots are removed for the code.
            // "1.8.42.9012" gives appVersion "1.8.42" and appVersionCode "1842".
            String versionName = readAppVersionName(context);
            if (!TextUtils.isEmpty(versionName)) {
                appVersion = versionName;
                appVersionCode = versionName.replace(".","");
            }
        }

        // A non-empty external client version overrides the stored update code, with dots removed,
        // so "1.2.3" becomes "123".
        final String version = AppInfo.getExternalClientVersion();
        if(!TextUtils.isEmpty(version)){
            updateVersionCode = version.replace(".","");
        }

        if (TextUtils.isEmpty(channel)) {
            channel = AppInfo.getChannel();
        }

        if(DEBUG) {
            Log.d(TAG, "loadLocalConfig, enable:" + enable
                    + "\tappId:" + appId
                    + "\tzoneId:" + zoneId
                    + "\tuserId:" + userId
                    + "\tchannel:" + channel
                    + "\tserverRegion:" + serverRegion
                    + " appName:" + appName
                    + " appVersion:" + appVersion
                    + " appVersionCode:" + appVersionCode
                    + " updateVersionCode:" + updateVersionCode);
        }
    }

    /**
     * Returns "" instead of null before the device callback has arrived.
     */
    public static String GetDeviceId() {
        if (DEBUG) {
            Log.d(TAG, "GetDeviceId: " + _deviceId);
        }

        if (TextUtils.isEmpty(_deviceId)) {
            return "";
        }

        return _deviceId;
    }


    public static String GetInstallId() {
        if (DEBUG) {
            Log.d(TAG, "GetInstallId: " + _installId);
        }

        if (TextUtils.isEmpty(_installId)) {
            return "";
        }

        return _installId;
    }

    /**
     * The callback is handed to CrashService on the main thread. A null callback is ignored, and
     * so is a call made before InitJava has set up the handler.
     */
    public static void SetScriptStackCallback(final IScriptCallback callback) {
        if(sContext == null){
            return;
        }

        if(callback == null){
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CrashService.getInstance().setScriptStackCallback(callback);
            }
        });
    }

    /**
     * LogI, LogW and LogE all do nothing unless Alog was enabled at InitJava.
     */
    public static void LogI(String prefix, String info){
        if(logger != null){
            logger.I(prefix, info);
        }
    }

    public static void LogW(String prefix, String info){
        if(logger != null){
            logger.W(prefix, info);
        }
    }

    public static void LogE(String prefix, String info){
        if(logger != null){
            logger.E(prefix, info);
        }
    }

    //private methods
    private static void writeCrashInfo(CrashType type) {
        // Called after each crash upload. It writes only a label, "anrTrace: GPM" for ANRs and
        // "stackTrace: GPM" for every other type, into a per-type cache file through Utile, on a
        // new thread so the upload callback does not wait on file I/O.
        if (type == null) {
            return;
        }

        if (sContext == null) {
            return;
        }

        String file;
        String data;
        if (CrashType.ANR == type) {
            data = "anrTrace: ";
            file = "ML-ANR.temp";
        } else {
            data = "stackTrace: ";
            file = "ML-UncaughtException.temp";
        }

        final String info = data + TAG;
        final String file_local = file;

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class util = Class.forName("com.privotix.unityplugin.Utile");
                            Method method = util.getDeclaredMethod("saveToCacheFile", Context.class, String.class, String.class);
                            method.invoke(null, sContext, info, file_local);
                        } catch (Throwable e) {
                            if (DEBUG) {
                                Log.e(TAG, "writeCrashInfo, Exception: " + e.toString());
                            }
                        }
                    }
                }
        ).start();
    }

    /**
     * Returns "" when the version name is empty or the lookup fails. Names with three or fewer
     * fields come back unchanged, so "3.1" stays "3.1".
     */
    private static String readAppVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }

            String[] fields = versionName.split("\\.");
            int count = Math.min(fields.length, 3);

            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < count; index++) {
                if (index != 0) {
                    builder.append('.');
                }

                builder.append(fields[index]);
            }

            return builder.toString();
        } catch (Throwable e) {
            if(DEBUG){
                Log.d(TAG, "readAppVersionName, Exception: " + e.toString());
            }
        }

        return "";
    }

    /**
     * Runs the task inline when already on the main thread and posts it otherwise. Before InitJava
     * creates the handler, the task is dropped.
     */
    private static void runOnMainThread(Runnable run){
        if(mainThreadHandler == null){
            return;
        }

        if(Looper.myLooper() != Looper.getMainLooper()) {
            mainThreadHandler.post(run);
        } else {
            run.run();
        }
    }

    /**
     * path must point to the library file; name only forms the map key, and a repeated name
     * replaces the earlier id. Missing files and ids that are empty or "Unknown" are skipped.
     */
    public static synchronized void ReadBuildid(String name, String path){
        String filename = name + ".so";
        File file = new File(path);
        if(!file.exists()){
            if(DEBUG) {
                Log.d(TAG, "ReadBuildid, soname: " + filename + " no found ");
            }

            return;
        }

        String buildid = CrashService.getInstance().getSoFileBuildId(path);
        if(TextUtils.isEmpty(buildid) || "Unknown".equals(buildid)){
            if(DEBUG) {
                Log.d(TAG, "ReadBuildid, soname: " + filename + " cannot read buildid ");
            }
            return;
        }

        if(DEBUG){
            Log.d(TAG, String.format("ReadBuildid, soname: %s, buildid: %s ", filename, buildid));
        }

        GPM.buildid.put(filename, buildid);
    }

    public static synchronized void SetBuildid(){
        // Does nothing until CrashService has been initialized, so collected ids wait in the map.
        if(!running){
            return;
        }

        if(buildid.isEmpty()){
            if(DEBUG) {
                Log.d(TAG, "SetBuildid, buildid is empty");
            }

            return;
        }

        Iterator<Map.Entry<String, String>> iter = buildid.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<String, String> entry = iter.next();
            String name = entry.getKey();
            String id = entry.getValue();

            if(DEBUG){
                Log.d(TAG, String.format("SetBuildid, soname: %s buildid: %s", name, id));
            }

            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(id)){
                return;
            }

            CrashService.getInstance().setSoFileBuildId(name, id);
        }

        // Clearing the map after pushing means a later call sends only ids read since then.
        buildid.clear();
    }
}
