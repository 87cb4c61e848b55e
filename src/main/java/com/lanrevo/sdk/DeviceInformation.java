/*
 * Holds device parameters gathered once in the background and serves them to callers under one
 * shared lock. Init starts a RunnableThread on a one-thread pool. When the collector finishes it
 * hands its map to SetParams, which stores it and merges in the mac_md5 and android_id values from
 * FatchWifiStateInfo, which may run before or after. GetParams returns empty strings until that
 * map arrives, and IsFinished reports whether it has. A '&'-joined key=value string of all
 * parameters is rebuilt on every merge when mBuildAll is set; otherwise LazyGetAll builds it on
 * first demand.
 */
package com.lanrevo.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.device.DeviceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceInformation {
    private static final String TAG = "DeviceInformation";
    /**
     * Null until the background collector calls SetParams; IsFinished and GetParams test it, so it
     * doubles as the completion flag.
     */
    private static Map<String, String> mDeviceParameters;
    public static Activity mStaticContext;
    /**
     * Values fetched apart from the collector, keyed like the collected map; copied over it on
     * each merge, so they replace the collector's empty mac_md5 and android_id.
     */
    private static Map<String, String> mOtherParameters = new HashMap<>();
    private static Map<String, String> mMaskParameters = null;
    private static boolean mIsInited = false;
    /**
     * When false, merges skip rebuilding the joined string and LazyGetAll builds it on first
     * demand instead.
     */
    private static boolean mBuildAll = true;
    private static ReentrantLock mThreadLock = new ReentrantLock();
    /**
     * Volatile so the first, unlocked check in LazyGetAll sees a string built on another thread;
     * empty means not built yet.
     */
    private static volatile String mStrAllParameters = "";
    private static final boolean sDeviceInfoModuleInstalled;
    private static RunnableThread mRunnableThread = null;

    // The CN device info module is optional; detect it by probing for its OAID collector class
    static {
        // Class.forName throws when the class is absent; catching Throwable also covers linkage
        // errors, leaving the flag false.
        boolean installed = false;
        try {
            Class.forName("com.privotix.cndeviceinfo.OAIDCollector");
            installed = true;
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "CNDeviceInfo installed");
            }
        } catch (Throwable throwable) {
        }
        sDeviceInfoModuleInstalled = installed;
    }

    public static boolean isDeviceInfoModuleInstalled() {
        return sDeviceInfoModuleInstalled;
    }

    /**
     * Reloads the identifiers outside the lock, then records them for merging; the merge applies
     * now if the collector is done, or later inside SetParams, so the two calls may come in either
     * order.
     */
    public static void FatchWifiStateInfo(Context context) {
        DeviceUtil.reloadNonPlayIds(context);
        mThreadLock.lock();
        try {
            mOtherParameters.put("mac_md5", DeviceUtil.macShortMd5);
            mOtherParameters.put("android_id", DeviceUtil.androidId);
        } catch (Throwable throwable) {
            Log.e(TAG, "FatchWifiStateInfo, Throwable: " + throwable.toString());
        } finally {
            mThreadLock.unlock();
        }
        FillOtherParameters();
    }

    /**
     * Replaces the whole map rather than adding to it, then reapplies the separately fetched
     * values so they are not lost.
     */
    public static void SetParams(Map<String, String> parameters) {
        mThreadLock.lock();
        mDeviceParameters = parameters;
        mThreadLock.unlock();
        FillOtherParameters();
    }

    /**
     * A null argument is ignored, keeping any earlier map. The map is stored by reference, so
     * later changes by its owner show through GetMaskParams.
     */
    public static void SetMaskParameters(Map<String, String> maskParameters) {
        if (null == maskParameters) {
            return;
        }
        mThreadLock.lock();
        mMaskParameters = maskParameters;
        mThreadLock.unlock();
    }

    public static void Init(Context context, Activity activity) {
        Init(context, activity, true);
    }

    /**
     * Runs once per process: later calls return at once, even with a different activity or
     * buildAll. mIsInited turns true as soon as the task is queued, before any data exists.
     */
    public static void Init(Context context, Activity activity, boolean buildAll) {
        if (true == mIsInited) {
            return;
        }
        mStaticContext = activity;
        mBuildAll = buildAll;
        // A one-thread pool runs the collector once; the executor itself is not kept.
        ExecutorService service = Executors.newFixedThreadPool(1);
        mRunnableThread = new RunnableThread(context);
        if (sDeviceInfoModuleInstalled) {
            mRunnableThread.setCN();
        }
        service.execute(mRunnableThread);
        mIsInited = true;
    }

    /**
     * Returns empty before Init, for a null or empty key, before the map is delivered, or for a
     * missing key, so callers cannot tell these cases apart.
     */
    public static String GetParams(String key) {
        if (!mIsInited) {
            return "";
        }
        if (null == key || key.isEmpty()) {
            Log.e(TAG, "GetParams, param must not be nil or empty");
            return "";
        }
        String result = "";
        mThreadLock.lock();
        if (null != mDeviceParameters) {
            try {
                String value = mDeviceParameters.get(key);
                if (null != value) {
                    result = value;
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "GetParams, Throwable: " + throwable.toString());
            }
        }
        mThreadLock.unlock();
        return result;
    }

    /**
     * Unlike GetParams it does not require Init, and returns empty until SetMaskParameters has
     * stored a map.
     */
    public static String GetMaskParams(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "GetMaskParams, param must not be nil or empty");
            return "";
        }
        String result = "";
        mThreadLock.lock();
        if (null != mMaskParameters) {
            String value = mMaskParameters.get(key);
            if (null != value) {
                result = value;
            }
        }
        mThreadLock.unlock();
        return result;
    }

    public static boolean IsFinished() {
        mThreadLock.lock();
        boolean finished = null != mDeviceParameters;
        mThreadLock.unlock();
        return finished;
    }

    /**
     * Double-checked: the unlocked read skips the lock once the string exists, and the recheck
     * under the lock keeps two threads from both building it. Before SetParams the build yields an
     * empty string, so the next call tries again.
     */
    public static String LazyGetAll() {
        if (!mIsInited) {
            Log.e(TAG, "LazyGetAll, must init first");
            return "";
        }
        if (null == mStrAllParameters || mStrAllParameters.isEmpty()) {
            mThreadLock.lock();
            if (null == mStrAllParameters || mStrAllParameters.isEmpty()) {
                mStrAllParameters = BuildAllParameters(mDeviceParameters);
            }
            mThreadLock.unlock();
        }
        return mStrAllParameters;
    }

    // Merges the separately fetched parameters into the device parameters
    private static void FillOtherParameters() {
        mThreadLock.lock();
        if (null != mDeviceParameters) {
            try {
                if (null != mOtherParameters) {
                    // Later puts overwrite, so a collected mac_md5 of "" becomes the fetched
                    // value.
                    for (Map.Entry<String, String> entry : mOtherParameters.entrySet()) {
                        try {
                            mDeviceParameters.put(entry.getKey(), entry.getValue());
                        } catch (Throwable throwable) {
                            Log.e(TAG, "FillOtherParameters, Throwable 1: " + throwable.toString());
                        }
                    }
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "FillOtherParameters, Throwable 2: " + throwable.toString());
            }
            // Rebuilds eagerly so LazyGetAll returns the merged values; without mBuildAll the
            // cached string is left as it was.
            if (mBuildAll) {
                mStrAllParameters = BuildAllParameters(mDeviceParameters);
            }
        }
        mThreadLock.unlock();
    }

    // Joins the parameters as key=value pairs separated by '&'
    private static String BuildAllParameters(Map<String, String> parameters) {
        if (null == parameters) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Pairs follow HashMap iteration order, not insertion order; {os_name=A, mcc=B} may give
        // "mcc=B&os_name=A".
        for (Map.Entry<String, String> entry : mDeviceParameters.entrySet()) {
            try {
                // The separator goes before every pair but the first, so there is no leading or
                // trailing '&'.
                if (!first) {
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                first = false;
            } catch (Throwable throwable) {
                Log.e(TAG, "BuildAllParameters, Throwable: " + throwable.toString());
            }
        }
        return sb.toString();
    }
}
