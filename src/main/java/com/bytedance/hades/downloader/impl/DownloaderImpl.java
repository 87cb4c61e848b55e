/*
 * Java side of a native download engine reached through JNI, kept as one process-wide instance.
 * `init` builds the instance: it loads the "hades" library, passes app, device and storage details
 * to native `globalInit`, and registers listeners for device id, connectivity and
 * foreground/background changes. Public methods turn configs into JSON, call native methods that
 * return task ids, and store listeners under those ids in static maps. Native code calls back into
 * `notifyDownloadStatusFromNative` and `notifyMultiDownloadStatusFromNative`, which update cached
 * info objects and post listener and notification callbacks to the main thread.
 * `notifyMultiTaskId` links sub-task ids to their multi-task id, so sub-task events can reach the
 * multi-task's plain listener.
 */
package com.bytedance.hades.downloader.impl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.api.DownloaderDepend;
import com.bytedance.hades.downloader.api.data.DownloadConfig;
import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiConfig;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.network.NetworkStatusReceiver;
import com.bytedance.hades.downloader.impl.network.NetworkStatusUtils;
import com.bytedance.hades.downloader.impl.notification.NotificationInfo;
import com.bytedance.hades.downloader.impl.notification.NotificationListener;
import com.bytedance.hades.downloader.impl.okhttp.OKHttpDownloadConnection;
import com.bytedance.hades.downloader.impl.util.AppStatusManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native methods below are instance methods, so they are only reachable once the constructor
 * has loaded the library; callers get the object through `getInstance` after `init`.
 */
public class DownloaderImpl extends Downloader {
    public static final String TAG = "Hades-J";
    /**
     * Volatile so double-checked locking in `init` and `getInstance` never sees a partly built
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DownloaderImpl sInstance;

    /**
     * Kept for the native callbacks `getServerRegion`, `getAppId` and `reportEvent`.
     */
    private final DownloaderDepend mDepend;
    /**
     * The application context, not the caller's context, so a short-lived context passed in the
     * depend is not held by this static singleton.
     */
    private final Context mContext;

    /**
     * Static maps shared by every code path, keyed by ids the native side returns or reports;
     * ConcurrentHashMap because entries are written from the calling thread and the native
     * callback thread and read on the main thread.
     */
    private static class Holder {
        /**
         * Keyed by either a single-task id or a multi-task id, since `download`, `create`,
         * `downloadMulti` and multi `create` all store their `IDownloadListener` here.
         */
        private static final ConcurrentHashMap<Integer, IDownloadListener> allListeners =
                new ConcurrentHashMap<>();
        /**
         * Multi-task listeners, keyed by the multi-task id; only `notifyMultiDownloadStatus` reads
         * them.
         */
        private static final ConcurrentHashMap<Integer, IDownloadMultiListener> allMultiListeners =
                new ConcurrentHashMap<>();
        //<SubTaskId, multiTaskId>
        private static final ConcurrentHashMap<Integer,Integer> multiTaskIdMap=new ConcurrentHashMap<>();
        /**
         * Multi-task id to the sub-task ids not yet cancelled; filled by `notifyMultiTaskId` and
         * shrunk on sub-task cancel, and when it empties the multi-task's plain listener is
         * dropped.
         */
        private static final ConcurrentHashMap<Integer, Set<Integer>> taskIdsMap=
                new ConcurrentHashMap<>();
        /**
         * One `NotificationInfo` per id, reused across updates so only status and byte counts
         * change after the first event.
         */
        private static final ConcurrentHashMap<Integer, NotificationInfo> notificationInfoMap =
                new ConcurrentHashMap<>();
        /**
         * Cached `DownloadInfo` per task, mutated on each native event and removed on cancel or
         * success.
         */
        private static final ConcurrentHashMap<Integer, DownloadInfo> downloadInfoMap =
                new ConcurrentHashMap<>();
        /**
         * Cached `DownloadMultiInfo` per multi task, handled like `downloadInfoMap`.
         */
        private static final ConcurrentHashMap<Integer, DownloadMultiInfo> multiInfoMap =
                new ConcurrentHashMap<>();
        /**
         * Every listener and notification callback is posted through this handler, so they run on
         * the main thread rather than on the native callback thread.
         */
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Created lazily, one per id, by `computeIfAbsent` in the two notify methods.
         */
        private static final ConcurrentHashMap<Integer, NotificationListener>
                notificationListenerMap = new ConcurrentHashMap<>();
    }

    /**
     * First successful call wins; later calls with another depend are ignored without error, but a
     * null depend throws NullPointerException even after init.
     */
    public static void init(DownloaderDepend depend) {
        Objects.requireNonNull(depend);
        if (sInstance == null) {
            synchronized (DownloaderImpl.class) {
                if (sInstance == null) {
                    sInstance = new DownloaderImpl(depend);
                }
            }
        }
    }

    /**
     * Throws IllegalStateException until `init` has run; the check inside the lock rereads the
     * volatile field in case another thread just finished `init`.
     */
    public static DownloaderImpl getInstance() {
        if (sInstance == null) {
            synchronized (DownloaderImpl.class) {
                if (sInstance == null) {
                    throw new IllegalStateException("init not called!");
                }
            }
        }
        return sInstance;
    }

    /**
     * Fast path without locking; the locked read only matters while another thread is inside
     * `init`.
     */
    public static boolean isInitialized() {
        if (sInstance != null) {
            return true;
        } else {
            synchronized (DownloaderImpl.class) {
                return sInstance != null;
            }
        }
    }

    /**
     * init for unity.
     *
     * @param appContext  android application context
     * @param jsonParams  define of unity params
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static void unityInitInstance(final Context appContext, String jsonParams) {
        // Missing keys fall back to "" or 0; malformed JSON is only printed, `init` is not called,
        // and `getInstance` will then throw.
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);

            String appId = jsonObject.optString("appId", "");
            String appChannel = jsonObject.optString("appChannel", "");
            String deviceId = jsonObject.optString("deviceId", "");
            final int serverRegion = jsonObject.optInt("serverRegion", 0);
            final String downloadSetting = jsonObject.optString("downloadSetting", "");

            // Values are captured once here; the depend returns the same parsed values for the
            // life of the process.
            init(new DownloaderDepend() {
                @Override
                public Context getContext() {
                    return appContext;
                }

                @Override
                public String getAppId() {
                    return appId;
                }

                @Override
                public String getAppChannel() {
                    return appChannel;
                }

                @Override
                public String getDeviceId() {
                    return deviceId;
                }

                @Override
                public int getServerRegion() {
                    return serverRegion;
                }

                @Override
                public String getDownloadSetting() {
                    return downloadSetting;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the component manager gets the context first, then the library is loaded, and
     * only then is native `globalInit` reached through `initDownloader`; calling a native method
     * before `loadLibrary` would throw UnsatisfiedLinkError.
     */
    private DownloaderImpl(DownloaderDepend depend) {
        mDepend = depend;

        mContext = depend.getContext().getApplicationContext();
        DownloadComponentManager.setAppContext(mContext);
        System.loadLibrary("hades");

        initDownloader(mContext, depend.getAppId(), depend.getAppChannel(),
                depend.getDeviceId(), depend.getDownloadSetting(), depend.getServerRegion());
    }

    /**
     * Collects app, storage and device data, hands it to native `globalInit`, then registers
     * receivers and listeners whose events feed back into native methods.
     */
    private void initDownloader(
        Context context, String appId, String appChannel, String deviceId,
        String downloadSetting, int serverRegion) {
        String packageName = context.getPackageName();
        String versionCode = "";
        try {
            // Any failure to read the package info leaves versionCode as the empty string instead
            // of aborting init.
            versionCode = String.valueOf(
                    context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String tmpDownloadCacheDir = "";
        File downloadFileDir = null;
        try {
            // `getExternalFilesDir` can return null, for example when external storage is
            // unavailable; the fallback builds the same kind of path by hand, e.g. "<external
            // root>/Android/data/<package>/files/download".
            downloadFileDir = context.getExternalFilesDir("download");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (downloadFileDir != null) {
            tmpDownloadCacheDir = downloadFileDir.getPath();
        } else {
            tmpDownloadCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + mContext.getPackageName() + "/files/download";
        }
        final String downloadCacheDir = tmpDownloadCacheDir;
        String phoneBrand = Build.BRAND;
        String phoneModel = Build.MODEL;
        int androidSdkVersion = Build.VERSION.SDK_INT;
        // With no id from the depend, the id stored in the "applog_stats" preferences is tried;
        // both may be empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getSpDeviceId();
        }
        globalInit(appId, context.getPackageName(), versionCode, appChannel, deviceId,
                context.getFilesDir().getPath(), downloadCacheDir,
                downloadSetting, serverRegion, phoneBrand,
                phoneModel, androidSdkVersion);

        // Still empty after the fallback, so a receiver waits for the id and passes it to native
        // later through `updateDeviceId`.
        if (TextUtils.isEmpty(deviceId)) {
            registerDeviceIdReceiver(context);
        }

        // These two registrations have no matching unregister here; they live as long as the app
        // context.
        registerNetworkStatusReceiver(context);
        registerAppSwitchListener(context);
    }

    /**
     * Returns "" when the preference key is absent.
     */
    private String getSpDeviceId() {
        SharedPreferences sp = mContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        return sp.getString("device_id", "");
    }

    /**
     * Listens on the in-process LocalBroadcastManager only, so system-wide broadcasts with this
     * action are not delivered here.
     */
    private void registerDeviceIdReceiver(Context context) {
        IntentFilter deviceIdIntent = new IntentFilter("GSDK_deviceInfo_update_notification");
        BroadcastReceiver mDeviceIdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "receive device id broadcast");
                // Passes itself so the receiver can unregister once a non-empty id is found; a
                // broadcast that arrives while the preference is still empty leaves it registered.
                updateDeviceId(context, this);
            }
        };
        // The check right after registering covers an id written between the earlier empty check
        // in `initDownloader` and this registration.
        LocalBroadcastManager.getInstance(context).registerReceiver(mDeviceIdReceiver, deviceIdIntent);
        // after register, also check device id in case it was stored before registering
        updateDeviceId(context, mDeviceIdReceiver);
    }

    /**
     * Does nothing on an empty id, so the receiver stays registered until the id shows up.
     */
    private void updateDeviceId(Context context, BroadcastReceiver deviceIdReceiver) {
        // read sp device_id field
        String spDeviceId = getSpDeviceId();
        if (!TextUtils.isEmpty(spDeviceId)) {
            updateDeviceId(spDeviceId);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceIdReceiver);
        }
    }

    /**
     * Connectivity changes are handled by `NetworkStatusReceiver`; the receiver is registered on
     * the given context at runtime, not in a manifest.
     */
    private void registerNetworkStatusReceiver(Context context) {
        IntentFilter networkIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver mDownloadNetworkStatusReceiver = new NetworkStatusReceiver();
        context.registerReceiver(mDownloadNetworkStatusReceiver, networkIntent);
    }

    /**
     * Foreground maps to 1 and background to 0, matching the values noted on
     * `notifyAppStatusChange`.
     */
    private void registerAppSwitchListener(Context context) {
        AppStatusManager.getInstance().init(context);
        AppStatusManager.getInstance().registerAppSwitchListener(new AppStatusManager.AppStatusChangeListener() {
            @Override
            public void onAppForeground() {
                notifyAppStatusChange(1);
            }

            @Override
            public void onAppBackground() {
                notifyAppStatusChange(0);
            }
        });
    }

    /**
     * The returned int is ignored by `initDownloader`.
     */
    private native int globalInit(String appId, String packageName, String versionCode,
                                  String appChannel, String deviceId, String filesDir,
                                  String cacheDir, String downloadSetting, int serverRegion,
                                  String phoneBrand, String phoneModel, int androidSdkVersion);
    private native void updateDeviceId(String deviceId);
    private native void notifyAppStatusChange(int appStatus); // 0:back ground; 1:front ground

    /**
     * These return task ids chosen by the native side; the Java wrappers use them as keys in the
     * Holder maps.
     */
    private native int download(String downloadConfigJson);
    private native int downloadMulti(
            String downloadConfigJsonArray, boolean isShowNotification, String notificationName);
    private native int getMultiDownloadId(String downloadConfigJsonArray);
    private native int create(String downloadConfigJson);
    private native int createMulti(
            String downloadConfigJsonArray, boolean isShowNotification, String notificationName);
    /**
     * Returns a JSON string that `getDownloadInfo(int)` parses with `DownloadInfo.fromJson`.
     */
    private native String getDownloadInfoJson(int id);
    private native String getDownloadMultiInfoJson(int id);

    @Override
    public native void pause(int id);
    @Override
    public native void cancel(int id, boolean deleteFile);
    @Override
    public native boolean isDownloading(int id);
    public native boolean updateGlobalSetting(String downloadSetting);
    @Override
    public native void setOnlyWifi(int id, boolean onlyWifi);
    /**
     * The two-argument overload below always passes threadType 0.
     */
    @Override
    public native void setThrottleNetSpeed(int id, int bytesPerSecond, int threadType);
    @Override
    public native int getDownloadId(String url, String savePath, String name, String extra);
    @Override
    public native void start(int id);
    @Override
    public native void setLogPriority(int level);

    /**
     * Values for the `type` argument of `optSetting`; the result comes back as a String whatever
     * the type.
     */
    @SuppressWarnings("unused")
    public interface SettingType {
        static final int
                INT = 1,
                LONG = 2,
                DOUBLE = 3,
                STRING = 4,
                BOOL = 5;
    }

    @SuppressWarnings("unused")
    public native String optSetting(String key, String defaultValue, int type);
    /**
     * Takes a char network type, the same type `getNetworkType` returns to the native side.
     */
    @SuppressWarnings("unused")
    public native void notifyNetworkChange(char newNetType);
    @SuppressWarnings("unused")
    public native String getProperty(int id, int type, int fileIndex);
    @SuppressWarnings("unused")
    public native void onEvent(String tag, String paramsJson);

    /**
     * A null config returns -1 without calling native; otherwise the native id is returned, and
     * the listener, if any, is stored under it after the native call returns.
     */
    @Override
    public int download(DownloadConfig config) {
        if (config == null) {
            return -1;
        }

        int multiTaskId=download(config.toJsonStr());
        if (config.getDownloadListener() != null) {
            Holder.allListeners.put(multiTaskId, config.getDownloadListener());
        }
        return multiTaskId;
    }

    /**
     * Each sub-config becomes one element of a JSON array; both listeners are stored under the
     * returned multi-task id, and the plain listener later also receives sub-task events through
     * the `multiTaskIdMap` lookup in `notifyDownloadStatus`.
     */
    @Override
    public int downloadMulti(DownloadMultiConfig config) {
        if (config == null) {
            return -1;
        }

        List<DownloadConfig> list = config.getConfigList();
        // An empty list returns -1 without calling native.
        if (list.isEmpty()) {
            return -1;
        }
        try {
            JSONArray configs = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject o = list.get(i).toJson();
                configs.put(o);
            }
            int multiTaskId = downloadMulti(
                configs.toString(), config.isShowNotification(), config.getNotificationName());

            IDownloadListener listener=config.getDownloadListener();
            if(listener!=null){
                Holder.allListeners.put(multiTaskId, listener);
            }

            IDownloadMultiListener multiListener = config.getDownloadMultiListener();
            if (multiListener != null) {
                Holder.allMultiListeners.put(multiTaskId, multiListener);
            }
            return multiTaskId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds the same JSON array as `downloadMulti` but only asks native for the id; nothing is
     * started and no listener is stored.
     */
    @Override
    public int getMultiDownloadId(DownloadMultiConfig config){
        List<DownloadConfig> list = config.getConfigList();
        if (list.isEmpty()) {
            return -1;
        }
        try {
            JSONArray configs = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject o = list.get(i).toJson();
                configs.put(o);
            }
            return getMultiDownloadId(configs.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Like `download(DownloadConfig)` but calls native `create`; `start(int)` exists for running a
     * created task.
     */
    @Override
    public int create(DownloadConfig config) {
        if (config == null) {
            return -1;
        }

        int multiTaskId=create(config.toJsonStr());
        IDownloadListener listener=config.getDownloadListener();
        if(listener!=null){
            Holder.allListeners.put(multiTaskId, listener);
        }
        return multiTaskId;
    }

    /**
     * Same flow as `downloadMulti`, including -1 on null, empty or failure, but calls native
     * `createMulti`.
     */
    @Override
    public int create(DownloadMultiConfig config) {
        if (config == null) {
            return -1;
        }

        List<DownloadConfig> list = config.getConfigList();
        if (list.isEmpty()) {
            return -1;
        }
        try {
            JSONArray configs = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject o = list.get(i).toJson();
                configs.put(o);
            }
            int multiTaskId = createMulti(
                configs.toString(), config.isShowNotification(), config.getNotificationName());

            IDownloadListener listener=config.getDownloadListener();
            if(listener!=null){
                Holder.allListeners.put(multiTaskId, listener);
            }

            IDownloadMultiListener multiListener = config.getDownloadMultiListener();
            if (multiListener != null) {
                Holder.allMultiListeners.put(multiTaskId, multiListener);
            }
            return multiTaskId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * store downloadId & listener
     */
    @Override
    public void registerDownloadListener(int downloadId, IDownloadListener listener) {
        // Replaces any listener already stored for this id.
        Holder.allListeners.put(downloadId, listener);
    }
    /**
     * remove downloadId & listener
     */
    @Override
    public void unRegisterDownloadListener(int downloadId) {
        Holder.allListeners.remove(downloadId);
    }
    /**
     * store downloadId & listener
     */
    @Override
    public void registerDownloadMultiListener(int downloadId, IDownloadMultiListener multiTaskId) {
        // Replaces any multi listener already stored for this id.
        Holder.allMultiListeners.put(downloadId, multiTaskId);
    }

    /**
     * remove downloadId & listener
     */
    @Override
    public void unRegisterDownloadMultiListener(int downloadId) {
        Holder.allMultiListeners.remove(downloadId);
    }

    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        String json = getDownloadInfoJson(downloadId);
        return DownloadInfo.fromJson(json);
    }

    @Override
    public DownloadMultiInfo getDownloadMultiInfo(int multiTaskId) {
        String json = getDownloadMultiInfoJson(multiTaskId);
        return DownloadMultiInfo.fromJson(json);
    }

    @Override
    public void setThrottleNetSpeed(int downloadId, int bytesPerSecond) {
        setThrottleNetSpeed(downloadId, bytesPerSecond, 0);
    }

    // ---------------- callback methods  -----------------

    @SuppressWarnings("unused")
    public int getServerRegion() {
        // Read from the depend on each call, so it reflects whatever the depend returns at that
        // time.
        return mDepend.getServerRegion();
    }

    @SuppressWarnings("unused")
    public String getAppId() {
        return mDepend.getAppId();
    }

    @SuppressWarnings("unused")  // invoked by jni
    private char getNetworkType() {
        // Result comes from `NetworkStatusUtils` using the application context.
        return NetworkStatusUtils.getNetworkType(mContext);
    }

    @SuppressWarnings("unused")  // invoked by jni
    private void reportEvent(String eventName, String paramsStr) {
        // If paramsStr is not valid JSON the exception is printed and the event is not reported.
        try {
            JSONObject paramJsonObj = new JSONObject(paramsStr);
            mDepend.reportEvent(eventName, paramJsonObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")  // invoked by jni
    private Object createOKHttpDownloadConnection(long maxWindowSize){
        // Returned as Object so the native side can hold it as a plain object reference.
        return new OKHttpDownloadConnection(maxWindowSize);
    }

    @SuppressWarnings("unused")  // invoked by jni
    private void createOKHttpDownloadClient(int connectTimeOut, int readTimeOut){
        // Client settings are kept in `DownloadComponentManager`, not in this class.
        DownloadComponentManager.createDownloadClient(connectTimeOut, readTimeOut);
    }

    @SuppressWarnings("unused")  // invoked by jni
    private void notifyDownloadStatusFromNative(
        int id, int status, long jobBytes, int byteRate, long totalBytes) {
        DownloadInfo info = getDownloadInfo(id, status);
        info.setTransientSpeed(byteRate);
        info.setCurBytes(jobBytes);
        info.setTotalBytes(totalBytes);
        notifyDownloadStatus(id, status, info);
    }

    /**
     * Looks up the listener by the task id first and, only if none is found, by the parent
     * multi-task id. Example: sub-task 7 linked to multi task 3 with no listener under 7 resolves
     * to `allListeners[3]`.
     */
    private void notifyDownloadStatus(int downloadId, int status, DownloadInfo info) {
        IDownloadListener listener = Holder.allListeners.get(downloadId);
        Integer multiTaskId=null;
        if(listener==null){
            multiTaskId=Holder.multiTaskIdMap.get(downloadId);
            if(multiTaskId!=null){
                listener=Holder.allListeners.get(multiTaskId);
            }
        }

        boolean isShowNotification = info != null && info.isShowNotification();
        // Nothing to do when no listener exists and no notification is shown, so no cache or
        // notification state is created.
        if(listener == null && !isShowNotification) {
            return;
        }
        final NotificationInfo notificationInfo;
        final NotificationListener notificationListener;
        if(isShowNotification){
            notificationInfo = convertNotificationInfo(downloadId, info);
            // One `NotificationListener` per id, created on first use and reused for later events.
            notificationListener = Holder.notificationListenerMap.computeIfAbsent(downloadId,
                    id -> new NotificationListener(mContext, id));
        } else {
            notificationInfo = null;
            notificationListener = null;
        }

        final IDownloadListener finalListener = listener;
        final Integer finalMultiTaskId=multiTaskId;
        // The lambda runs later on the main thread with the cached info object, which the next
        // native event for the same id updates in place.
        Holder.mainHandler.post(() -> {
            switch (status) {
                case 1: // prepare
                    if (finalListener != null) {
                        finalListener.OnPrepare(info);
                    }
                    // Prepare also starts the download service through the component manager,
                    // whether or not a listener exists.
                    DownloadComponentManager.getDownloadServiceHandler().startService(mContext);
                    break;
                case -2: // pause
                    if (finalListener != null) {
                        finalListener.OnPause(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnPause(notificationInfo);
                    }
                    break;
                case 2: // start
                    if (finalListener != null) {
                        finalListener.OnStart(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnStart(notificationInfo);
                    }
                    break;
                case 4: // progress
                    if (finalListener != null) {
                        finalListener.OnProgress(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnProgress(notificationInfo);
                    }
                    break;
                case -4: // cancel
                    // Cancel removes the sub-task from its parent's set, and the last one drops
                    // the parent's listener. Example: multi 3 with {7, 8}: cancelling 7 leaves
                    // {8}; cancelling 8 empties it and removes `allListeners[3]`.
                    if(finalMultiTaskId != null){
                        Set<Integer> taskIds = Holder.taskIdsMap.get(finalMultiTaskId);
                        if (taskIds != null) {
                            taskIds.remove(downloadId);
                            if (taskIds.isEmpty()) {
                                Holder.allListeners.remove(finalMultiTaskId);
                            }
                        }
                    }
                    // The listener was captured before removal, so `OnCancel` below still reaches
                    // it.
                    Holder.allListeners.remove(downloadId);
                    if (finalListener != null) {
                        finalListener.OnCancel(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnCancel(notificationInfo);
                    }
                    // Cancel and success clear the cached info and notification info, so a later
                    // event for the same id starts with fresh objects.
                    Holder.downloadInfoMap.remove(downloadId);
                    Holder.notificationInfoMap.remove(downloadId);
                    break;
                case -1: // fail
                    // Fail keeps the cached objects, so later events for this id reuse and update
                    // them.
                    if (finalListener != null) {
                        finalListener.OnFail(info);
                    }

                    if (notificationListener != null) {
                        notificationListener.OnFail(notificationInfo);
                    }
                    break;
                case -3: // success
                    if (finalListener != null) {
                        finalListener.OnSuccess(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnSuccess(notificationInfo);
                    }
                    Holder.downloadInfoMap.remove(downloadId);
                    Holder.notificationInfoMap.remove(downloadId);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * On the first call it builds and caches a `NotificationInfo` with fileName, bizType 0 and the
     * notification name; later calls only refresh status and byte counts.
     */
    private NotificationInfo convertNotificationInfo(int id, DownloadInfo downloadInfo) {
        NotificationInfo notificationInfo = Holder.notificationInfoMap.get(id);
        if (notificationInfo == null) {
            notificationInfo = new NotificationInfo();
            notificationInfo.fileName = downloadInfo.getFileName();
            notificationInfo.bizType = 0;
            notificationInfo.notificationName = downloadInfo.getNotificationName();
            Holder.notificationInfoMap.put(id, notificationInfo);
        }

        notificationInfo.status = downloadInfo.getStatus();
        notificationInfo.curBytes = downloadInfo.getCurBytes();
        notificationInfo.totalBytes = downloadInfo.getTotalBytes();

        return notificationInfo;
    }

    @SuppressWarnings("unused")  // invoked by jni
    private long getTotalRxBytes() {
        try {
            return TrafficStats.getTotalRxBytes();
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    @SuppressWarnings("unused")  // invoked by jni
    private void notifyMultiDownloadStatusFromNative(int id, int status, long jobBytes, int byteRate, long totalBytes) {
        DownloadMultiInfo info = getMultiInfo(id, status);
        info.setTransientSpeed(byteRate);
        info.setCurBytes(jobBytes);
        info.setTotalBytes(totalBytes);

        notifyMultiDownloadStatus(id, status, info);
    }

    /**
     * Unlike the single-task path, the listener is looked up only by this id, with no parent
     * fallback.
     */
    private void notifyMultiDownloadStatus(int downloadId, int status, DownloadMultiInfo info) {
        IDownloadMultiListener multiListener = Holder.allMultiListeners.get(downloadId);

        boolean isShowNotification = info != null && info.isShowNotification();
        if(multiListener == null && !isShowNotification) {
            return;
        }

        final IDownloadMultiListener finalMultiListener = multiListener;
        final NotificationInfo notificationInfo;
        final NotificationListener notificationListener;
        if(isShowNotification){
            notificationInfo = convertNotificationInfo(downloadId, info);
            notificationListener = Holder.notificationListenerMap.computeIfAbsent(downloadId,
                    id -> new NotificationListener(mContext, id));
        } else {
            notificationInfo = null;
            notificationListener = null;
        }
        Holder.mainHandler.post(() -> {
            switch (status) {
                case 1: // prepare
                    // Prepare for a multi task gives no listener callback; it only starts the
                    // download service.
                    DownloadComponentManager.getDownloadServiceHandler().startService(mContext);
                    break;
                case -2: // pause
                    if (finalMultiListener != null) {
                        finalMultiListener.OnMultiPause(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnPause(notificationInfo);
                    }
                    break;
                case 2: // start
                    if (finalMultiListener != null) {
                        finalMultiListener.OnMultiStart(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnStart(notificationInfo);
                    }
                    break;
                case 4: // progress
                    if (finalMultiListener != null) {
                        finalMultiListener.OnMultiProgress(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnProgress(notificationInfo);
                    }
                    break;
                case -4: // cancel
                    // Removes the multi listener by the info's id, which `getMultiInfo` set from
                    // this same id.
                    if(info != null) {
                        Holder.allMultiListeners.remove(info.getId());
                    }
                    if (finalMultiListener != null) {
                        finalMultiListener.OnMultiCancel(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnCancel(notificationInfo);
                    }
                    // Clears the cached multi info and shared notification info, as success does
                    // below.
                    Holder.multiInfoMap.remove(downloadId);
                    Holder.notificationInfoMap.remove(downloadId);
                    break;
                case -1: // fail
                    if (finalMultiListener != null) {
                        finalMultiListener.OnMultiFail(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnFail(notificationInfo);
                    }
                    break;
                case -3: // success
                    if (finalMultiListener != null) {
                        finalMultiListener.OnMultiSuccess(info);
                    }
                    if (notificationListener != null) {
                        notificationListener.OnSuccess(notificationInfo);
                    }
                    Holder.multiInfoMap.remove(downloadId);
                    Holder.notificationInfoMap.remove(downloadId);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Multi-task notifications use bizType 2 and set no file name; later calls only refresh status
     * and byte counts.
     */
    private NotificationInfo convertNotificationInfo(int downloadId, DownloadMultiInfo multiInfo) {
        NotificationInfo notificationInfo = Holder.notificationInfoMap.get(downloadId);
        if (notificationInfo == null) {
            notificationInfo = new NotificationInfo();
            notificationInfo.bizType = 2;
            notificationInfo.notificationName = multiInfo.getNotificationName();
            Holder.notificationInfoMap.put(downloadId, notificationInfo);
        }

        notificationInfo.status = multiInfo.getStatus();
        notificationInfo.curBytes = multiInfo.getCurBytes();
        notificationInfo.totalBytes = multiInfo.getTotalBytes();

        return notificationInfo;
    }

    /**
     * Returns the cached info for the id, creating and caching it on first sight, with the status
     * always overwritten by the latest event.
     */
    private DownloadInfo getDownloadInfo(int id, int status) {
        DownloadInfo downloadInfo = Holder.downloadInfoMap.get(id);
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setId(id);
            downloadInfo.setStatus(status);
            Holder.downloadInfoMap.put(id, downloadInfo);
        } else {
            downloadInfo.setStatus(status);
        }

        return downloadInfo;
    }

    /**
     * Same caching rule as `getDownloadInfo(int, int)`, for multi-task info.
     */
    private DownloadMultiInfo getMultiInfo(int id, int status) {
        DownloadMultiInfo multiInfo = Holder.multiInfoMap.get(id);
        if (multiInfo == null) {
            multiInfo = new DownloadMultiInfo();
            multiInfo.setId(id);
            multiInfo.setStatus(status);
            Holder.multiInfoMap.put(id, multiInfo);
        } else {
            multiInfo.setStatus(status);
        }

        return multiInfo;
    }

    /**
     * Parses an underscore-separated id list and links each sub-task to the multi task. Example:
     * multiTaskId 3 with "7_8" gives {7→3, 8→3} in `multiTaskIdMap` and {3→{7,8}} in `taskIdsMap`.
     */
    private void notifyMultiTaskId(int multiTaskId,String taskIds){
        String[] array=taskIds.split("_");
        Set<Integer> set=new HashSet<>();
        for(int i=0;i < array.length;++i){
            // Skips empty pieces such as the middle of "7__8"; a non-numeric piece throws
            // NumberFormatException.
            if(!TextUtils.isEmpty(array[i])){
                int taskId=Integer.parseInt(array[i]);
                Holder.multiTaskIdMap.put(taskId,multiTaskId);
                set.add(taskId);
            }
        }

        // An input with no ids leaves any existing set for this multi task untouched; otherwise
        // the set is replaced.
        if(!set.isEmpty()){
            Holder.taskIdsMap.put(multiTaskId,set);
        }
    }
}
