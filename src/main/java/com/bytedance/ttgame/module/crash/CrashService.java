/*
 * Sets up and feeds a process-wide crash reporter built on Npth. A single instance, created in a
 * static block, is configured once by init. init picks upload endpoints from the config's server
 * region, registers a shared user-data map for all crash types, and starts Npth with native
 * capture only outside the game process. Other methods attach tags, scene values, custom fields or
 * script stacks to later crash reports, or build and upload a game exception away from the calling
 * thread. isAmerica and getParams read the config that init stores, so init must run before them.
 */
package com.bytedance.ttgame.module.crash;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.crash.AttachUserData;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.ICrashFilter;
import com.bytedance.crash.Npth;
import com.bytedance.crash.NpthBus;
import com.bytedance.crash.entity.b_2;
import com.bytedance.crash.runtime.ConfigManager;
import com.bytedance.crash.runtime.n;
import com.bytedance.crash.upload.CrashUploadHandler;
import com.bytedance.crash.upload.f;
import com.bytedance.crash.util.NativeTools;
import com.bytedance.crash.util.y;

import gsdk.impl.crash.isolate.AnalyticsInitializer;
import gsdk.impl.crash.isolate.NativeCrashStarter;
import gsdk.impl.crash.isolate.BuildInfoUserData;
import gsdk.impl.crash.isolate.CrashCommonParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class CrashService {

    private static final String AMERICA_DOMAIN = "https://monitor-us.example";
    private static final String SINGAPORE_DOMAIN = "https://monitor-sg.example";

    private static final String API_JAVA_CRASH_UPLOAD_URL_CN = "https://monitor-cn.example/monitor/collect/c/crash";
    private static final String API_LAUNCH_CRASH_UPLOAD_URL_CN = "https://monitor-cn.example/monitor/collect/c/exception";
    private static final String API_NATIVE_CRASH_UPLOAD_URL_CN = "https://monitor-cn.example/monitor/collect/c/native_bin_crash";

    public static final String TAG = "CrashService";

    /**
     * Created eagerly in the static block, so getInstance never returns null.
     */
    private static final CrashService INSTANCE;

    public static CrashService getInstance() {
        return INSTANCE;
    }

    static {
        INSTANCE = new CrashService();
    }

    /**
     * A single user-data object whose userData map is filled by both init and addCustomParams, and
     * which init registers with Npth for every crash type.
     */
    private final BuildInfoUserData npthAttachUserData;
    private CrashInitConfig config;
    /**
     * Guards init so the Npth setup below runs only for the first call with non-null arguments.
     */
    private final AtomicBoolean initialized;
    private String deviceId;
    private String userId;
    /**
     * Extra parameters that getParams merges under the config's own parameters.
     */
    private Map<String, Object> params;
    private Application application = null;

    public Application getApplication() {
        return application;
    }

    public CrashInitConfig getConfig() {
        return config;
    }

    private CrashService() {
        // Built in the constructor, so the version from getSdkVersion is fixed for the life of the
        // instance.
        this.npthAttachUserData = new BuildInfoUserData(getSdkVersion());
        this.initialized = new AtomicBoolean(false);
        this.deviceId = "";
        this.userId = "";
        this.params = new HashMap<>();
    }

    /**
     * Each call registers a new AttachUserData for the given crash type, and the listener is asked
     * at crash time. A null listener yields null data. The inner crashType parameter shadows the
     * outer one, so the listener receives the type of the crash actually being reported.
     */
    public final void addUserDataWhenCrash(final OnCrashAttachUserDataListener attachListener, CrashType crashType) {
        Npth.addAttachUserData(new AttachUserData() {
            @Override
            public Map<? extends String, ? extends String> getUserData(CrashType crashType) {
                if (attachListener != null) {
                    return attachListener.getAttachUserData(crashType);
                }
                return null;
            }
        }, crashType);
    }

    public final void addCustomParams(Map<String, String> customParams) {
        if (customParams != null) {
            // Duplicate keys overwrite earlier values. This is the same map that init registers
            // with Npth.
            npthAttachUserData.userData.putAll(customParams);
        }
    }

    public final void addTags(Map<String, String> tags) {
        if (tags != null) {
            Npth.addTags(tags);
        }
    }

    public final static String SCENE_TAG_KEY = "scene";

    /**
     * Each call adds one more provider for all crash types, each returning a one-entry map under
     * the scene key. Calling it twice adds two providers rather than replacing the first.
     */
    public final void addSceneTag(final String sceneValue) {
        Npth.addAttachUserData(new AttachUserData() {
            @Override
            public Map<? extends String, ? extends String> getUserData(CrashType crashType) {
                Map<String, String> attachMap = new HashMap<>();
                attachMap.put(SCENE_TAG_KEY, sceneValue);
                return attachMap;
            }
        }, CrashType.ALL);
    }

    public final void reportCrash(String name, String reason, String content) {
        Npth.reportGameException(name, reason, content);
    }


    public final void reportCrash(final String name, final String reason, final String stack, final Map<String, String> filterParams, final Map<String, String> customParams) {
        // Skips only when name, reason and stack are all null or empty. Any single non-empty value
        // is enough to report.
        if (TextUtils.isEmpty(stack) && TextUtils.isEmpty(name) && TextUtils.isEmpty(reason)) {
            Log.w(TAG, "report content null");
        } else {
            // Building, assembling and uploading all happen inside the posted Runnable. This
            // method therefore returns before the upload, and any Throwable is caught in there
            // instead of reaching the caller.
            n.getDefaultHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        b_2 crashEntity= b_2.wrapGame(NpthBus.getApplicationContext(), name, reason,stack);
                        b_2 crashEntityNew = com.bytedance.crash.runtime.assembly.d.getInstance().assemblyCrash(CrashType.GAME,crashEntity);
                        // Null filter or custom maps are skipped. Otherwise each entry becomes one
                        // filter or one custom field on the assembled entity.
                        if(filterParams!=null){
                            for(String key : filterParams.keySet()){
                                crashEntityNew.addFilter(key,filterParams.get(key));
                            }
                        }
                        if(customParams!=null){
                            for(String key : customParams.keySet()){
                                crashEntityNew.addCustom(key,customParams.get(key));
                            }
                        }
                        f.getInstance().uploadGame(crashEntityNew.getJson());
                    }catch (Throwable e){
                        y.e(e);
                    }
                }
            });
        }
    }


    public final void setScriptStackCallback(final IScriptCallback callback) {
        // The wrapper asks the game callback for reason, name and stack each time Npth requests a
        // script stack. It returns them as a JSON object with the keys crash_reason, crash_name
        // and crash_data.
        Npth.setScriptStackCallback(new com.bytedance.crash.IScriptCallback(){
            @Override
            public String getScriptStackWhenCrash() {
                String crashReason = callback.getCrashReason();
                String crashName = callback.getCrashName();
                String crashStack = callback.getCrashStack();
                HashMap<String, String> stackMap = new HashMap<>();
                stackMap.put("crash_reason", crashReason);
                stackMap.put("crash_name", crashName);
                stackMap.put("crash_data", crashStack);
                return new JSONObject(stackMap).toString();
            }
        });
    }

    public final void init(Activity activity, CrashInitConfig config) {
        this.init(activity.getApplication(), config);
    }

    public final void init(Application application, CrashInitConfig config) {
        // A null config or application throws, even after a successful init. The application is
        // stored on every valid call, while everything inside the compareAndSet block runs only
        // once.
        if (config != null && application != null) {
            this.application = application;
            if (this.initialized.compareAndSet(false, true)) {
                this.config = config;

                Npth.setCrashFilter(new ICrashFilter() {
                    @Override
                    public boolean onJavaCrashFilter(Throwable throwable, Thread thread) {
                        return true;
                    }

                    @Override
                    public boolean onNativeCrashFilter(String nativeStack, String threadName) {
                        return true;
                    }
                });


                ConfigManager configManager = Npth.getConfigManager();
                // A server region of 20 selects the first domain for all three endpoints, and any
                // other region selects the second. Because isI18n returns true, these region-based
                // URLs are the ones applied.
                String crashUrl = this.isAmerica() ? AMERICA_DOMAIN + "/monitor/collect/c/crash" : SINGAPORE_DOMAIN + "/monitor/collect/c/crash";
                String launchCrashUrl = this.isAmerica() ? AMERICA_DOMAIN + "/monitor/collect/c/exception" : SINGAPORE_DOMAIN + "/monitor/collect/c/exception";
                String nativeCrashUrl = this.isAmerica() ? AMERICA_DOMAIN + "/monitor/collect/c/native_bin_crash" : SINGAPORE_DOMAIN + "/monitor/collect/c/native_bin_crash";
                if (this.isI18n()) {
                    configManager.setJavaCrashUploadUrl(crashUrl);
                    configManager.setLaunchCrashUrl(launchCrashUrl);
                    configManager.setNativeCrashUrl(nativeCrashUrl);
                } else {
                    configManager.setJavaCrashUploadUrl(API_JAVA_CRASH_UPLOAD_URL_CN);
                    configManager.setLaunchCrashUrl(API_LAUNCH_CRASH_UPLOAD_URL_CN);
                    configManager.setNativeCrashUrl(API_NATIVE_CRASH_UPLOAD_URL_CN);
                }

                configManager.setDebugMode(config.getDebug());
                // The emulator flags and the init time in milliseconds are stored as strings in
                // the shared map before it is registered for all crash types.
                this.npthAttachUserData.userData.put("is_emulator", String.valueOf(config.isEmulator()));
                this.npthAttachUserData.userData.put("emulator_type", config.getEmulatorType());
                this.npthAttachUserData.userData.put("npthInitTime", String.valueOf(System.currentTimeMillis()));
                Npth.addAttachUserData(this.npthAttachUserData, CrashType.ALL);
                if (config.getCrashUploadHandler() != null) {
                    CrashUploadHandler.set(config.getCrashUploadHandler());
                }
                // The package name is passed to setCurProcessName only when sub-process submission
                // is allowed and this is the game process. An empty package name is ignored.
                if (config.isAllowSubProcessSubmit() && config.isGameProcess()) {
                    String packageName = application.getApplicationContext().getPackageName();
                    if (!TextUtils.isEmpty(packageName)) {
                        com.bytedance.crash.util.b_2.setCurProcessName(packageName);
                    }
                }

                // Native crash capture is requested only outside the game process. Both ANR
                // switches are set before Npth.init is called.
                boolean enableNativeCrash = !config.isGameProcess();
                Npth.setOpenNewAnrMonitor(config.isEnableNewAnrMonitor());
                Npth.setANRCheckEnable(config.isEnableAnrCheck());
                Npth.init(application.getApplicationContext(), new CrashCommonParams(config), true, enableNativeCrash, true);

                Log.d(TAG, "npth init, native = " + enableNativeCrash);

                Npth.registerSdk(2292, getSdkVersion());
                application.registerActivityLifecycleCallbacks(new NativeCrashStarter(config.getGameActivityName(), application.getApplicationContext()));
                AnalyticsInitializer.init(application.getApplicationContext());
            }
        } else {
            throw new IllegalArgumentException("you must set non null config or application");
        }
    }

    public final boolean isAmerica() {
        // Reads config, so calling it before init throws NullPointerException. It is true only for
        // region code 20.
        return this.config.getServerRegion() == 20;
    }

    private boolean isI18n() {
        return true;
    }

    private String getSdkVersion() {
        return isI18n() ? "3.14.2.5" : "3.14.2.4";
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Map<String, Object> getParams() {
        // Copies the stored params first, then the config's params on top, so on a duplicate key
        // the config value wins. For example, stored {a=1} and config {a=2, b=3} give {a=2, b=3}.
        // Requires init to have set config.
        Map<String, Object> allParams = new HashMap<>(params);
        allParams.putAll(config.getParams());
        return allParams;
    }

    public void setParams(Map<String, Object> params) {
        // Recreates the map if it is null, then adds the new entries. Earlier keys stay unless the
        // new map overwrites them.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        this.params.putAll(params);
    }

    /**
     * Looks up a build ID only for paths under /data/: first by file name, then by the full path,
     * keeping the first non-empty result and otherwise returning Unknown. For
     * /data/app/lib/libgame.so, libgame.so is tried before the whole path. Only the name lookup
     * uses the trimmed path.
     */
    public String getSoFileBuildId(String soPath) {
        String defaultUuid = "Unknown";
        if (soPath.startsWith("/data/")) {
            String soName = new File(soPath.trim()).getName();
            Log.d(TAG, "soPath: " + soPath + "---soName: " + soName);
            Log.d(TAG, "soName find buildId");
            String buildId = NativeTools.get().getBuildID(soName);
            if (!TextUtils.isEmpty(buildId)) {
                defaultUuid = buildId;
            } else {
                Log.d(TAG, "soPath find buildId");
                String buildPathId = NativeTools.get().getBuildID(soPath);
                if(!TextUtils.isEmpty(buildPathId)){
                    defaultUuid = buildPathId;
                }
            }
        }
        return defaultUuid;
    }

    public void setSoFileBuildId(String soName, String buildId) {
        // Hands a build ID the caller already knows straight to Npth, without the lookup done in
        // getSoFileBuildId.
        Npth.registerLibUuid(soName, buildId);
    }
}
