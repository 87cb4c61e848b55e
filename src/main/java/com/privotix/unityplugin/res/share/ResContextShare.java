/*
 * Drives the sending side of a resource transfer. It owns a native sender handle, runs native
 * creation, package query and teardown on the inherited executor, and relays progress and results
 * to a remote callback. createResSender prepares a directory under mPersistPath and records where
 * transmission.json will be. It then creates the native sender and starts its package query.
 * onProgressUpdate, onQueryPackageCompletely and queryPackageFailed forward a percentage, the JSON
 * text or an error code to mCallback. The constructor registers the instance by class name so that
 * static code can reach it through getResContextShare.
 */
package com.privotix.unityplugin.res.share;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.IInterface;
import android.provider.Settings;
import android.text.TextUtils;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.res.ResContext;
import com.transsion.touchshare.ITouchTransmissionCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ResContextShare extends ResContext {

    private static final String TAG = "Transmission-Context";

    /**
     * Set on the executor thread in createResSender and read by getTransmissionUri and
     * onQueryPackageCompletely. It stays null until a creation task has run, and both readers
     * report that case as missing.
     */
    private String mTransmissionJsonPath = null;
    private TouchTransmissionService mService = null;
    /**
     * Replaced by every createResSender call that gets past its first check, and by setCallback.
     * The result methods call it without a null check and catch and log whatever it throws.
     */
    private ITouchTransmissionCallback mCallback = null;

    public ResContextShare() {
        // The instance is held weakly, so registering it does not keep it alive. A later instance
        // overwrites the entry for this class name.
        ResContext.getContextMap().put(ResContextShare.class.getName(), new WeakReference<>(this));
    }

    @Override
    public void setService(Service service) {
        if (service instanceof TouchTransmissionService) {
            mService = (TouchTransmissionService) service;
        }
    }

    @Override
    public void setCallback(IInterface callback) {
        if (callback instanceof ITouchTransmissionCallback) {
            mCallback = (ITouchTransmissionCallback) callback;
        }
    }

    @Override
    public void onDestroy() {
        destroyResSender();
        super.onDestroy();
    }

    /**
     * The native-created check is repeated inside the task because the state may have changed by
     * the time the task runs. The outer check only avoids queueing work that would do nothing.
     */
    public void createResSender(String transmissionKey, ITouchTransmissionCallback callback) {
        if (isNativeCreated()) {
            Utils.logE(TAG, "createResSender, already created!!");
            return;
        }
        // The callback is stored before the task is submitted, so any failure that the task
        // reports goes to the caller of this attempt.
        mCallback = callback;
        try {
            mExecutorService.submit(new Runnable() {
                public void run() {
                    if (isNativeCreated()) {
                        Utils.logE(TAG, "createResSender, already created!!");
                        return;
                    }
                    try {
                        String resSenderPath = mPersistPath + "/dragon2017/assets/transmission_package";
                        File file = new File(resSenderPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The JSON path is recorded before native creation, so it is set even when
                        // creation later fails.
                        mTransmissionJsonPath = resSenderPath + "/transmission.json";

                        Utils.logD(TAG, "createResSender, nativeCreateResSender, start");
                        setNativePtr(CreateResSender(resSenderPath, transmissionKey));
                        Utils.logD(TAG, "createResSender, nativeCreateResSender, end, ptr:" + getNativePtr());
                    } catch (Throwable e) {
                        Utils.logE(TAG, "createResSender, nativeCreateResSender, Exception:" + e);
                    }

                    // A failed creation, whether from an exception or from isNativeCreated staying
                    // false, is reported as ERROR_CREATE_SENDER, and the package query is skipped.
                    if (!isNativeCreated()) {
                        Utils.logE(TAG, "createResSender, nativeCreateResSender, failed, ptr:" + getNativePtr());
                        queryPackageFailed(TouchTransmissionServer.ERROR_CREATE_SENDER, "create res sender failed");
                        return;
                    }

                    try {
                        // A thrown exception is the only outcome here that gets reported as a
                        // failure. A normal return reports nothing by itself.
                        nativeQueryPackage(getNativePtr());
                    } catch (Throwable e) {
                        Utils.logE(TAG, "createResSender, nativeQueryPackage, failed, Exception:" + e);
                        queryPackageFailed(TouchTransmissionServer.ERROR_CREATE_SENDER, "query package failed");
                    }
                }
            });
        } catch (Throwable e) {
            Utils.logE(TAG, "createResSender, createResSender, Exception:" + e);
        }
    }

    /**
     * Returns null if no creation task has recorded the path yet, if the file does not exist yet,
     * or if the conversion to a URI fails. The existence check happens inside path2Uri.
     */
    public String getTransmissionUri() {
        try {
            if (TextUtils.isEmpty(mTransmissionJsonPath)) {
                Utils.logE(TAG, "getTransmissionUri, file not exists");
                return null;
            }

            String uri = path2Uri(mTransmissionJsonPath);
            if (TextUtils.isEmpty(uri)) {
                Utils.logE(TAG, "getTransmissionUri, path to uri error");
                return null;
            }
            Utils.logD(TAG, "getTransmissionUri, ret:" + uri);
            return uri;
        } catch (Throwable e) {
            Utils.logE(TAG, "getTransmissionUri, Exception:" + e);
        }
        return null;
    }

    /**
     * The handle is reset to 0 only after the native call returns. If that call throws, the reset
     * is skipped and the old value stays.
     */
    public void destroyResSender() {
        try {
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Utils.logD(TAG, "destroyResSender, start");
                        nativeDestroyResSender(getNativePtr());
                        setNativePtr(0);
                        Utils.logD(TAG, "destroyResSender, end");
                    } catch (Throwable e) {
                        Utils.logE(TAG, "destroyResSender, Exception:" + e);
                    }
                }
            });
        } catch (Throwable e) {
            Utils.logD(TAG, "destroyResSender, Exception:" + e);
        }
    }

    /**
     * A receiver counts as present only when the global setting exists and is positive. A missing
     * setting yields the default -2, so the result is false, as it is for 0 or for any exception.
     */
    public static boolean receiverAvailable() {
        boolean flag = false;
        try {
            Context context = AppInfo.getApplicationContext();
            if (null != context) {
                int result = Settings.Global.getInt(context.getContentResolver(),
                        "mlbb_touchshare_version", -0x2);
                if (0 < result) {
                    flag = true;
                }
            }
        } catch (Throwable throwable) {
            Utils.logE(TAG, "receiverAvailable, Exception:" + throwable);
        }

        Utils.logE(TAG, "receiverAvailable, ret:" + flag);
        return flag;
    }

    /**
     * Reads the receiver's transmission.json for this package through a provider URI built from
     * the package name. Returns null when there is no context, no resolver, no stream, or any
     * exception. Otherwise it returns the whole file decoded as UTF-8.
     */
    public static String receiverQueryPackage() {
        Utils.logD(TAG, "receiverQueryPackage, start");
        String result = null;
        Context context = AppInfo.getApplicationContext();
        if (null == context) {
            Utils.logE(TAG, "receiverQueryPackage, App Context is null");
            return result;
        }

        ContentResolver resolver = context.getContentResolver();
        if (null == resolver) {
            Utils.logE(TAG, "receiverQueryPackage, resolver is null");
            return result;
        }

        try {
            Uri mUri = Uri.parse("content://com.transsion.gamespace.app.ts.provider/external_files/"
                    + context.getPackageName() + "/transmission.json");
            try (InputStream is = resolver.openInputStream(mUri)) {
                if (null == is) {
                    Utils.logE(TAG, "receiverQueryPackage, open input stream failed, uri:" + mUri);
                    return result;
                }

                byte[] buffer = Utils.readAllBytes(is);
                result = new String(buffer, StandardCharsets.UTF_8);
            }

            Utils.logD(TAG, "receiverQueryPackage, ret len:" + result.length());
        } catch (Throwable e) {
            Utils.logE(TAG, "receiverQueryPackage, Exception:" + e);
        }

        Utils.logD(TAG, "receiverQueryPackage, end");
        return result;
    }

    /**
     * From API 24 a content URI is built through the provider whose authority is the package name
     * plus .transmission.fileprovider. The file must lie under a path that this provider's
     * configuration covers, or getUriForFile throws and null is returned. Older levels get a plain
     * file URI.
     */
    public static String path2Uri(String filePath) {
        String result = null;
        try {
            File filem = new File(filePath);
            if (!filem.exists()) {
                Utils.logE(TAG, "utilsPath2Uri, path:" + filePath + " not exists");
                return result;
            }

            Context context = AppInfo.getApplicationContext();
            if (null == context) {
                Utils.logE(TAG, "utilsPath2Uri, path:" + filePath + " App Context is null");
                return result;
            }

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String name = context.getPackageName() + ".transmission.fileprovider";
                uri = TouchTransmissionFileProvider.getUriForFile(context, name, filem);
            } else {
                uri = Uri.fromFile(filem);
            }

            result = uri.toString();
            if (!TextUtils.isEmpty(result)) {
                Utils.logD(TAG, "path2Uri, ret:" + result);
            }
        } catch (Throwable e) {
            Utils.logE(TAG, "utilsPath2Uri, Exception:" + e);
        }
        return result;
    }

    /**
     * Values outside 0 to 100 are logged and dropped, so the callback never receives them.
     */
    public void onProgressUpdate(int progress) {
        if (progress < 0 || progress > 100) {
            Utils.logE(TAG, "onProgressUpdate, progress error, progress:" + progress);
            return;
        }
        Utils.logD(TAG, "onProgressUpdate, start, progress:" + progress);
        try {
            mCallback.onProgressUpdate(progress);
        } catch (Throwable e) {
            Utils.logE(TAG, "transmissionResSenderOnProgress, Exception:" + e);
        }
        Utils.logD(TAG, "onProgressUpdate, end, progress:" + progress);
    }

    /**
     * Sends ERROR_JSON_GEN when the path is unset or the file is missing or empty. Sends
     * ERROR_JSON_READ when reading produced no text. Otherwise it passes the JSON text to
     * onResourcesReady.
     */
    public void onQueryPackageCompletely() {
        Utils.logD(TAG, "onQueryPackageCompletely, start");
        if (TextUtils.isEmpty(mTransmissionJsonPath)) {
            Utils.logE(TAG, "transmissionResSenderQueryPackageCompletely,  transmission.json is null or empty");
            queryPackageFailed(TouchTransmissionServer.ERROR_JSON_GEN, "transmission.json path is empty");
            return;
        }

        File file = new File(mTransmissionJsonPath);
        if (!file.exists()) {
            Utils.logE(TAG, "transmissionResSenderQueryPackageCompletely,  transmission.json is not exist.");
            queryPackageFailed(TouchTransmissionServer.ERROR_JSON_GEN, "transmission.json not exist");
            return;
        }

        // Starts empty so that a read exception, which is only logged, falls through to the
        // ERROR_JSON_READ branch below.
        String jsonStr = "";
        try {
            if (file.length() > 0) {
                try (InputStream is = new FileInputStream(file)) {
                    byte[] buffer = Utils.readAllBytes(is);
                    jsonStr = new String(buffer, StandardCharsets.UTF_8);
                }
            } else {
                mCallback.onError(TouchTransmissionServer.ERROR_JSON_GEN, "gen json failed");
                return;
            }
        } catch (Throwable e) {
            Utils.logE(TAG, "transmissionResSenderQueryPackageCompletely, Exception:" + e);
        }

        try {
            if (TextUtils.isEmpty(jsonStr)) {
                mCallback.onError(TouchTransmissionServer.ERROR_JSON_READ, "read json failed");
                return;
            }

            mCallback.onResourcesReady(jsonStr);
        } catch (Throwable e) {
            Utils.logE(TAG, "transmissionResSenderQueryPackageCompletely, Exception:" + e);
        }
        Utils.logD(TAG, "onQueryPackageCompletely, end");
    }

    /**
     * Any exception from the callback, including a null mCallback or a dead remote, is caught and
     * logged, so reporting a failure never throws to the caller.
     */
    public void queryPackageFailed(int code, String error) {
        try {
            Utils.logD(TAG, "queryPackageFailed, start, code:" + code
                    + " message:" + error);
            mCallback.onError(code, error);
            Utils.logD(TAG, "queryPackageFailed, end");
        } catch (Throwable e) {
            Utils.logE(TAG, "onError, Exception:" + e);
        }
    }

    /**
     * Returns null when the map, the entry or the referent is missing, including after the
     * registered instance has been garbage-collected, or when the entry holds another type.
     */
    public static ResContextShare getResContextShare() {
        Map<String, WeakReference<ResContext>> contextMap = ResContext.getContextMap();
        if (null == contextMap) {
            Utils.logE(TAG, "SendAppEvent, ResContext map is null");
            return null;
        }
        WeakReference<ResContext> reference = contextMap.get(ResContextShare.class.getName());
        if (null == reference) {
            Utils.logE(TAG, "SendAppEvent, ResContext reference is null");
            return null;
        }
        ResContext context = reference.get();
        return (context instanceof ResContextShare) ? (ResContextShare) context : null;
    }
}
