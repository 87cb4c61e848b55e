/*
 * Hooks a crash-monitoring library into the app and saves the latest crash to a local file. init
 * first reads stored settings through loadLocalConfig. Only when collection is enabled does it
 * build the monitor, register this object with CrashMgr, and attach the crash callback and filter.
 * initConfig and setEnable only write to the "__MLSDK_APM__" preferences, and loadLocalConfig
 * reads them on a later init; neither reconfigures a monitor that is already running. Both crash
 * hooks end in writeCrashInfo, which writes a file chosen by crash type into a cache folder and
 * blocks until the write is done.
 */
package com.welteren.crashlytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.apm.insight.CrashType;
import com.apm.insight.ICrashCallback;
import com.apm.insight.ICrashFilter;
import com.apm.insight.MonitorCrash;
import com.apm.insight.Npth;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.ICrashSDK;
import com.privotix.unityplugin.Utile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class APM implements ICrashSDK, ICrash {
    private final static String TAG = "MLSDK-APM";

    private Context mContext;

    private String mAppId;
    private String mToken;
    private String mDeviceId;
    private String mUserId;
    private boolean mDebug;

    /**
     * False until loadLocalConfig runs, so before init isEnable reports false and addTags does
     * nothing.
     */
    private boolean mEnable;
    private MonitorCrash mMonitorCrash;

    private static final String SP_APM = "__MLSDK_APM__";
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_APPID = "appid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USERID = "userid";

    /**
     * Registered for NATIVE and ANR in init. The ordinal it passes on is the only thing
     * writeCrashInfo uses to choose between the ANR file and the exception file.
     */
    private final ICrashCallback mCrashCallback = new ICrashCallback() {
        @Override
        public void onCrash(CrashType crashType, String s, Thread thread) {
            if (mDebug) {
                String thread_name = thread != null ? thread.getName() : "unknown";
                String tid = thread != null ? String.valueOf(thread.getId()) : "0";
                Log.e(TAG,"ICrashCallback, onCrash, type:" + crashType.getName()  + " s:" + s + " thread:" + thread_name + " tid:" + tid);
            }
            // A null message becomes "", so the file still gets its header line.
            if (s == null){
                s = "";
            }
            writeCrashInfo(mContext, crashType.ordinal(), s);
        }
    };

    private final ICrashFilter mCrashFilter = new ICrashFilter() {
        @Override
        public boolean onJavaCrashFilter(Throwable throwable, Thread thread) {
            if (mDebug) {
                String thread_name = thread != null ? thread.getName() : "unknown";
                String tid = thread != null ? String.valueOf(thread.getId()) : "0";
                Log.e(TAG, "ICrashFilter, onJavaCrashFilter, type: JavaCrash, thread:" + thread_name + " tid:" + tid + ", Throwable:" + throwable);
            }
            String msg = (throwable!=null) ? throwable.toString() : "";
            // Java crashes are passed with the NATIVE ordinal. Because writeCrashInfo only tests
            // for ANR, they land in the "-UncaughtException.temp" file.
            writeCrashInfo(mContext, CrashType.NATIVE.ordinal(), msg);
            return true;
        }

        @Override
        public boolean onNativeCrashFilter(String nativeStack, String threadName) {
            if (mDebug) {
                Log.e(TAG ,"ICrashFilter, onNativeCrashFilter, type: NativeCrash, nativeStack:" + nativeStack  + ", threadName:" + threadName);
            }
            if (nativeStack == null) {
                nativeStack = "";
            }
            writeCrashInfo(mContext, CrashType.NATIVE.ordinal(), nativeStack);
            return true;
        }
    };

    @Override
    public void init(Application app, String gameVer, boolean isDebug, String channel, String version) {
        try{
            Context context = app.getApplicationContext();
            // Debug logging follows AppInfo.isDebugMode() here; the isDebug argument does not set
            // it.
            mDebug = AppInfo.isDebugMode();
            if (mDebug) {
                Log.e(TAG, "init, channel:" + channel + " version:" + version);
            }

            mContext = context;
            loadLocalConfig(mContext);
            // Returning here means the monitor is never built and this call never registers an
            // instance with CrashMgr.
            if(!mEnable) {
                return;
            }

            String appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            if (TextUtils.isEmpty(appVersion)){
                appVersion = "1.0";
            }

            // version must parse as a decimal long: "105" gives versionCode 105, but "1.0.5"
            // throws NumberFormatException. The catch below then takes it, and monitoring is left
            // unstarted.
            MonitorCrash.Config config = MonitorCrash.Config.app(mAppId)
                    .token(mToken)
                    .versionCode(Long.parseLong(version))
                    .versionName(appVersion)
                    .channel(channel)
                    .dynamicParams(new MonitorCrash.Config.IDynamicParams() {
                        @Override
                        public String getUserId() {
                            // The library reads this through the callback, so a user id set later
                            // by initConfig is reported without rebuilding the config.
                            return mUserId;
                        }

                        @Override
                        public String getDid() {
                            return null;
                        }
                    })
                    .debugMode(mDebug)
                    .autoStart(true)
                    .build();

            mMonitorCrash = MonitorCrash.init(context, config);
            // SetCrashInstance ignores the call once any instance is set, so only the first
            // registered collector is routed through CrashMgr.
            CrashMgr.SetCrashInstance(this);

            mMonitorCrash.registerCrashCallback(mCrashCallback, CrashType.NATIVE);
            mMonitorCrash.registerCrashCallback(mCrashCallback, CrashType.ANR);
            Npth.setCrashFilter(mCrashFilter);
        }catch (Throwable e) {
            if(mDebug) {
                Log.e(TAG,"init, Exception:" + e);
            }
        }
    }

    @Override
    public void setDebug(boolean debug) {
        if(debug) {
            Log.d(TAG, "setDebug, " + debug);
        }
        mDebug = debug;
    }

    @Override
    public boolean isEnable() {
        if (mDebug) {
            Log.d(TAG, "isEnable, " + mEnable);
        }
        return mEnable;
    }

    @Override
    public void setEnable(boolean enable) {
        if(mDebug) {
            Log.d(TAG,"setEnable, " + enable + " context:"+mContext);
        }
        // With no context yet (neither init nor initConfig has run), the request is dropped.
        if (mContext == null)
            return;
        // Only the stored flag changes; mEnable keeps the value loaded at init until
        // loadLocalConfig runs again.
        mContext.getSharedPreferences(SP_APM, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLE, enable).apply();
    }

    @Override
    public void addTags(String tags) {
        if(mDebug) {
            Log.d(TAG,"addTags, " + tags);
        }
        if(!mEnable) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(TextUtils.isEmpty(tags)) {
            return;
        }
        try{
            // tags must be a JSON object; for example {"level":3} becomes addTags("level", "3")
            // through optString. Malformed JSON, or a monitor that was never built, ends in the
            // catch below.
            JSONObject data = new JSONObject(tags);
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                String value = data.optString(key);
                mMonitorCrash.addTags(key,value);
            }
        }catch (Throwable e) {
            if(mDebug) {
                Log.e(TAG,"AddTags, Exception:" + e.toString());
            }
        }
    }

    @Override
    public String getDeviceId() {
        // A null result is not cached, so later calls read the preferences again, and this call
        // returns "".
        if(TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = getApmDeviceId();
        }
        if(mDebug) {
            Log.d(TAG, "getDeviceId, " + mDeviceId);
        }
        return mDeviceId == null ? "" : mDeviceId;
    }

    private String getApmDeviceId() {
        // mAppId is set only by loadLocalConfig with collection enabled, so before that this
        // returns null.
        if (mContext == null || TextUtils.isEmpty(mAppId)) {
            return null;
        }
        try {
            // 从 SharedPreferences 读取 bd_did
            // 文件名格式: applog_stats_${AppId}
            String sp_name = "applog_stats_" + mAppId;
            // For app id "123" this reads "bd_did" from the preferences file "applog_stats_123".
            // null means no id has been stored yet.
            String did = mContext.getSharedPreferences(sp_name, Context.MODE_PRIVATE)
                                 .getString("bd_did", null);
            if (mDebug) {
                Log.d(TAG, "getApmDeviceId, SP[" + sp_name + "] bd_did=" + did);
            }
            return did;
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "getApmDeviceId, " + e.getMessage());
            }
            return null;
        }
    }

    @Override
    public void initConfig(Activity activity, String initConfig) {
        if(TextUtils.isEmpty(initConfig)) {
            return;
        }
        // The activity replaces the application context, so later preference writes and crash
        // files use it.
        mContext = activity;
        try {
            JSONObject jsonConfig = new JSONObject(initConfig);
            // Debug is on only when "debug" is exactly 1; if the key is missing it defaults to 0.
            mDebug = jsonConfig.optInt("debug", 0) == 1;

            String apmAppId = jsonConfig.optString("apm_appId", "0");
            String userId = jsonConfig.optString("userId", "0");

            if (mDebug) {
                Log.d(TAG, "InitConfig, appId: " + apmAppId + " userId:" + userId);
            }
            // "0" or an empty user id keeps the current mUserId in memory, though "0" is still
            // stored below.
            if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                mUserId = userId;
            }
            // These values take effect only when loadLocalConfig runs on a later init. A missing
            // "apm_token" is stored as "", so loadLocalConfig falls back to the resource token. A
            // missing "apm_appId" is stored as "0", which is not empty, so "0" would be used
            // instead of the resource id.
            SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_APM, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_APPID, apmAppId);
            editor.putString(KEY_TOKEN, jsonConfig.optString("apm_token",""));
            editor.putString(KEY_USERID, userId);
            editor.apply();

        }catch (Exception e) {
            if(mDebug) {
                Log.e(TAG,"InitConfig, Exception: " + e.toString());
            }
        }
    }

    private void loadLocalConfig(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_APM, Context.MODE_PRIVATE);
            // Defaults to true, so collection stays on unless setEnable(false) has been stored.
            mEnable = sp.getBoolean(KEY_ENABLE, true);
            // Returning early leaves app id, token and user id unset, so getDeviceId keeps
            // returning "".
            if (!mEnable) {
                Log.d(TAG,"loadLocalConfig， APM disabled");
                return;
            }

            mAppId = sp.getString(KEY_APPID, "");   // 默认值为空字符串，为空时使用资源中的appid
            if (TextUtils.isEmpty(mAppId)) {
                mAppId = context.getString(R.string.mlsdk_crash_apm_appid);
            }
            mToken = sp.getString(KEY_TOKEN,"");
            if (TextUtils.isEmpty(mToken)) {
                mToken = context.getString(R.string.mlsdk_crash_apm_token);
            }
            // "0" is the default when no user id has been stored.
            mUserId = sp.getString(KEY_USERID, "0");

            if(mDebug) {
                Log.d(TAG,"loadLocalConfig, enable:" + mEnable + "\tappId:" + mAppId + "\tuserId:" + mUserId);
            }
        }catch (Throwable e){
            if(mDebug) {
                Log.e(TAG,"loadLocalConfig, Exception:" + e.toString());
            }
        }
    }

    private void writeCrashInfo(final Context context, final int type, final String traceInfo){
        // The prefix is "ML" only when the folder-name resource is exactly "ML-Logcats", and
        // "MLSDK" otherwise. For example, an ANR with that folder name is written to
        // "ML-ANR.temp".
        final String Prefix = context.getString(R.string.mlsdk_crash_apm_cachefoldername).equals("ML-Logcats") ? "ML" : "MLSDK";
        final String fileName;
        final String data;

        if(type == CrashType.ANR.ordinal()) {
            fileName = Prefix + "-ANR.temp";
            data = "anrTrace: " + "\n" + traceInfo;
        }else {
            fileName = Prefix + "-UncaughtException.temp";
            data = "stackTrace: " + "\n" + traceInfo;
        }

        // The write runs on its own thread, and the crash callback waits for it to finish.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveToCacheFile(mContext, data, fileName);
                }catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG,"writeCrashInfo, Exception: " + e.toString());
                    }
                }
            }
        });
        t.start();
        // join holds the crash hook until the file is written. If the wait is interrupted, the
        // flag is restored and the method returns, possibly before the write finishes.
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void saveToCacheFile(Context context, String data, String fileName) {
        FileOutputStream cacheFile = null;
        try {
            String name = context.getString(R.string.mlsdk_crash_apm_cachefoldername);
            File dirFile = new File(Utile.GetCacheDir(context, name));
            try {
                // A failed mkdirs is not checked here; opening the file then fails and is logged
                // by the outer catch.
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
            } catch (Throwable e) {
                if(mDebug) {
                    Log.d(TAG, "saveToCacheFile, mkdir Throwable: " + e.toString());
                }
            }
            File file = new File(dirFile, fileName);
            // Opening without append truncates the file, so each crash of the same kind replaces
            // the earlier one and only the latest survives.
            cacheFile = new FileOutputStream(file);
            cacheFile.write(data.getBytes());
            cacheFile.flush();
        } catch (Throwable e) {
            if(mDebug) {
                Log.d(TAG, "saveToCacheFile, write Throwable: " + e.toString());
            }
        }
        // Closing sits outside the try, so a stream that opened before a failed write is still
        // closed.
        if (cacheFile != null){
            try {
                cacheFile.close();
            }catch (Throwable e){
                if(mDebug) {
                    Log.d(TAG, "saveToCacheFile, close Throwable: " + e.toString());
                }
            }
        }
    }

    @Override
    public String getName() {
        return "APM_Oversea";
    }
}
