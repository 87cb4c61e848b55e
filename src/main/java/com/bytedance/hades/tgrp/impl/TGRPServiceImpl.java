/*
 * Creates and tracks resource downloaders, and turns download status events into system
 * notifications. A single instance is built once by init, or by unityInitInstance from a JSON
 * string, and getInstance throws until that has happened. Construction initialises the Downloader
 * layer and a native downloader manager. obtain caches one TGRPDownloader per key in
 * mDownloaderMap until release removes it, and the per-key lookups read from the same map.
 * notifyNotificationFromNative reads settings on every event to decide whether to build a
 * NotificationListener, then reuses that listener for the task id.
 */
package com.bytedance.hades.tgrp.impl;

import android.content.Context;
import android.os.Environment;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.notification.NotificationInfo;
import com.bytedance.hades.downloader.impl.notification.NotificationListener;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;
import com.bytedance.hades.tgrp.api.TGRPDepend;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPService;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TGRPServiceImpl extends TGRPService {
    /**
     * Event and status codes; in this class only DOWNLOAD_RES_START through DOWNLOAD_RES_PROGRESS
     * and DOWNLOAD_QUEUE_EMPTY are examined, all in notifyNotificationFromNative.
     */
    protected static final int INIT_SUCCESS = -1;
    protected static final int INIT_FAIL = -2;
    protected static final int DOWNLOAD_RES_START = 1;
    protected static final int DOWNLOAD_RES_PAUSE = 2;
    protected static final int DOWNLOAD_RES_SUCCESS = 3;
    protected static final int DOWNLOAD_RES_FAIL = 4;
    protected static final int DOWNLOAD_RES_PROGRESS = 5;
    protected static final int DOWNLOAD_BATCH_START = 6;
    protected static final int DOWNLOAD_BATCH_PROGRESS = 7;
    protected static final int DOWNLOAD_BATCH_END = 8;
    protected static final int ADD_TO_DOWNLOAD_QUEUE = 9;
    protected static final int DOWNLOAD_PROGRESS = 10;
    protected static final int DOWNLOAD_QUEUE_EMPTY = 11;
    protected static final int ALL_RES_DOWNLOAD_SUCCESS = 12;

    private static final String TAG = "TGRP";

    private final Context mContext;

    /**
     * Read on every notification event, so changed settings take effect without rebuilding the
     * service.
     */
    private DownloadSetting mDownloadSetting;

    /**
     * Keyed by the key given to obtain; entries stay until release removes them.
     */
    private final Map<String, TGRPDownloader> mDownloaderMap;

    private static volatile TGRPServiceImpl sInstance = null;

    /**
     * One listener per task id, created lazily and never removed here, so later events for a task
     * update the same notification.
     */
    private final ConcurrentHashMap<Integer, NotificationListener> mNotificationListenerMap =
            new ConcurrentHashMap<>();

    /**
     * Downloader.init runs before the native manager is created and before
     * DownloadSetting.getInstance is read.
     */
    private TGRPServiceImpl(TGRPDepend tgrpDepend) {
        mContext = tgrpDepend.getContext();

        Downloader.init(tgrpDepend);

        nativeInitTGRPDownloaderManager();

        mDownloaderMap = new ConcurrentHashMap<>();
        mDownloadSetting = DownloadSetting.getInstance();
    }

    /**
     * Only the first call builds the instance; later calls, even with a different dependency, are
     * ignored. A null argument throws before any check.
     */
    public static void init(final TGRPDepend dep) {
        Objects.requireNonNull(dep);

        if (sInstance == null) {
            synchronized (TGRPServiceImpl.class) {
                if (sInstance == null) {
                    sInstance = new TGRPServiceImpl(dep);
                }
            }
        }
    }

    /**
     * Missing JSON fields default to empty strings and region 0; malformed JSON is only printed,
     * no instance is created, and getInstance keeps throwing.
     */
    private static void unityInitInstance(Context context, String jsonParams) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonParams);
            final String aid = jsonObject.optString("appId", "");
            final String channel = jsonObject.optString("appChannel", "");
            final String deviceId = jsonObject.optString("deviceId", "");
            final int serverRegion = jsonObject.optInt("serverRegion", 0);
            final String downloadSetting = jsonObject.optString("downloadSetting", "");
            init(new TGRPDepend() {
                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                public String getAppId() {
                    return aid;
                }

                @Override
                public String getAppChannel() {
                    return channel;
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
     * Throws IllegalStateException if no init call has succeeded.
     */
    public static TGRPServiceImpl getInstance() {
        if (sInstance == null) {
            synchronized (TGRPService.class) {
                if (sInstance == null) {
                    throw new IllegalStateException("init not called!");
                }
            }
        }

        return sInstance;
    }

    @Override
    public TGRPDownloader obtain(Context context, String key) {
        return obtain(context, key, "", "");
    }

    @Override
    public TGRPDownloader obtain(Context context, String key, String dir) {
        return obtain(context, key, dir, "");
    }

    /**
     * The default directory is used only when both dir and extraInfo are empty; the storage
     * location comes from mContext, not the context argument. If a downloader already exists for
     * the key, it is returned unchanged and the new dir and extraInfo are ignored.
     */
    @Override
    public TGRPDownloader obtain(Context context, String key, String dir, String extraInfo) {
        if (dir.isEmpty() && extraInfo.isEmpty()) {
            File dirPath = mContext.getExternalFilesDir("tgrp");
            if (dirPath != null) {
                dir = dirPath.getAbsolutePath();
            } else {
                // Fallback when the app-specific external directory is unavailable, giving e.g.
                // <external root>/Android/data/<package>/files/tgrp.
                dir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Android/data/" + mContext.getPackageName() +
                        "/files/tgrp";
            }
        }

        // The lock makes the check and put atomic, so two callers with the same key get the same
        // downloader.
        synchronized (mDownloaderMap) {
            TGRPDownloader downloader = mDownloaderMap.get(key);
            if (downloader == null) {
                downloader = TGRPDownloaderImpl.obtain(context, key, dir, extraInfo);

                mDownloaderMap.put(key, downloader);
            }
            return downloader;
        }
    }

    /**
     * taskId is cast to int, so only its low 32 bits select the listener. A notification is shown
     * only if show_notification is 1 and either the status is DOWNLOAD_QUEUE_EMPTY or totalBytes
     * reaches show_bytes_threshold (default 50 * 1024 * 1024 = 52,428,800). For example, a 10 MB
     * progress event creates no listener, while a 60 MB start event creates one and calls OnStart.
     */
    private void notifyNotificationFromNative(long taskId, int status, long curBytes, long totalBytes) {
        int id = (int) taskId;
        int showNotification = mDownloadSetting.optInt("show_notification", 1);
        long showNotificationThreshold =
                mDownloadSetting.optLong("show_bytes_threshold", 50 * 1024 * 1024);
        boolean forceNotify = false;
        if (status == DOWNLOAD_QUEUE_EMPTY) {
            forceNotify = true;
        }
        boolean createNotification =
                (showNotification == 1) && (forceNotify || (totalBytes >= showNotificationThreshold));

        // Stays null when no notification is wanted, so each case below only acts on the listener
        // when one exists.
        NotificationListener notificationListener = null;
        if (createNotification) {
            notificationListener = mNotificationListenerMap.computeIfAbsent(id,
                    listenerId -> new NotificationListener(mContext, listenerId));
        }

        switch (status) {
            case DOWNLOAD_RES_START:
                // The download service is started on every start event unless the download_service
                // setting is something other than 1, even when no notification is shown.
                if (mDownloadSetting.optInt("download_service", 1) == 1) {
                    DownloadComponentManager.getDownloadServiceHandler().startService(mContext);
                }

                if (notificationListener != null) {
                    notificationListener.OnStart(new NotificationInfo(curBytes, totalBytes, 2, 1));
                }
                break;
            case DOWNLOAD_RES_PAUSE:
                if (notificationListener != null) {
                    notificationListener.OnPause(new NotificationInfo(curBytes, totalBytes, -2, 1));
                }

                break;
            case DOWNLOAD_RES_SUCCESS:
                if (notificationListener != null) {
                    notificationListener.OnSuccess(new NotificationInfo(curBytes, totalBytes, -3, 1));
                }
                break;
            case DOWNLOAD_RES_FAIL:
                if (notificationListener != null) {
                    notificationListener.OnFail(new NotificationInfo(curBytes, totalBytes, -1, 1));
                }
                break;
            case DOWNLOAD_RES_PROGRESS:
                if (notificationListener != null) {
                    notificationListener.OnProgress(new NotificationInfo(curBytes, totalBytes, 4, 1));
                }
                break;
            // DOWNLOAD_QUEUE_EMPTY can still create a listener above but triggers no callback
            // here.
            default:
                break;
        }
    }

    @Override
    public void release(TGRPDownloader downloader) {
        // Expects the instance returned by obtain; any other TGRPDownloader implementation throws
        // ClassCastException. After release, obtain with the same key builds a new downloader.
        TGRPDownloaderImpl impl = (TGRPDownloaderImpl) downloader;
        mDownloaderMap.remove(impl.getKey());
        impl.deleteNativeTGRPDownloader();
    }

    @Override
    public void setLogLevel(int type) {
        nativeSetLogLevel(type);
    }

    /**
     * Same limit on every network with the native default interval (0).
     */
    @Override
    public void setGlobalThrottleSpeed(int throttleNetSpeed) {
        setGlobalThrottleSpeed(throttleNetSpeed, 0, true);
    }

    @Override
    public void setGlobalThrottleSpeed(int throttleNetSpeed, int interval, boolean throttleCellular) {
        nativeSetGlobalThrottleSpeed(throttleNetSpeed, interval, throttleCellular);
    }

    /**
     * Returns an empty string when no downloader is registered for the key.
     */
    public String getResInfoResPath(String key, int taskId) {
        TGRPDownloaderImpl downloader = (TGRPDownloaderImpl) mDownloaderMap.get(key);
        if (downloader != null) {
            return downloader.getResInfoResPath(taskId);
        }
        return "";
    }

    /**
     * Same lookup as getResInfoResPath, returning an empty string for an unknown key.
     */
    public String getResInfoMd5(String key, int taskId) {
        TGRPDownloaderImpl downloader = (TGRPDownloaderImpl) mDownloaderMap.get(key);
        if (downloader != null) {
            return downloader.getResInfoMd5(taskId);
        }
        return "";
    }

    private native void nativeInitTGRPDownloaderManager();

    private native void nativeSetLogLevel(int type);

    private native void nativeSetGlobalThrottleSpeed(int throttleNetSpeed, int interval, boolean throttleCellular);
}
