/*
 * Fetches lists of React Native bundle names and downloads them, and opens RN pages or web views
 * from URLs. checkupdate asks BRNManager for the bundle lists that fit the current mode. It hands
 * the combined list to downloadPackage, which runs the download on the static MyHandler.
 * getBundlePackage batches single module names in mCacheBundle, and MyHandler sends them to
 * downloadPackage after one second. startRNPage checks the URL and the bundle info, versions and
 * source, picks the page path and calls openRNWindow, which shows the window on the UI thread.
 * Each failure calls the callback with "-1", calls handleError and usually reports a numeric code
 * to BundleReporter.
 */
package com.bytedance.react.framework.core;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.react.framework.RNConfig;
import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.acitive.ResultCallback;
import com.bytedance.react.framework.utils.BundleFileCopy;

import g.ugg.internal.ez;
import app.zalrolio.internal.BundleReporter;
import g.ugg.internal.BRNVersionUtils;
import g.ugg.internal.ge;
import g.ugg.internal.gi;
import g.ugg.internal.gj;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * bundle的加载管理类
 */
public class BRNBundleManager {
    private static final String TAG = "BRNBundleManager";

    /**
     * Module names queued by getBundlePackage and waiting for MyHandler to drain them. Because the
     * drain clears the list, a name is skipped as a duplicate only until the next drain.
     */
    private static final List<String> mCacheBundle = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds the last non-null listener passed to checkupdate, so a null argument keeps the
     * previous one. downloadPackage passes it to gj.a.a on every call.
     */
    private static BRNBundleListener sBundleListener;

    /**
     * Time in milliseconds of the last successful list callback, with 0 meaning none yet. A failed
     * list request never updates it.
     */
    private static long lastchecked;

    /**
     * Makes the gi call in checkupdate happen only once per process. It is set on the first call
     * that passes the isSupportRN check.
     */
    private static boolean localBundleVersionChecked = false;

    /**
     * Stays false until gj.a().a(...) returns true. After that, downloadPackage calls
     * gj.a().b(...) instead.
     */
    private static boolean sGeckoInit;

    /**
     * The listener is stored before the support and throttle checks, so even a call that returns
     * early replaces it. When v2 is false, the list lookup waits 2 seconds on the main thread;
     * when v2 is true, getActivityBundleV2 is called at once on the calling thread. A non-empty
     * list always ends in downloadPackage.
     */
    public static void checkupdate(final boolean v2, BRNBundleListener callback) {
        if (null != callback) {
            sBundleListener = callback;
        }
        if (!RNUtil.isSupportRN()) {
            return;
        }
        if (!localBundleVersionChecked) {
            localBundleVersionChecked = true;
            gi aBundleUpdateManager = gi.a();
            aBundleUpdateManager.a((VersionCheckCallBack) null);
        }
        long currentTime = System.currentTimeMillis();
        // Skips the call if the last success was less than 1000 ms ago: with lastchecked=10000, a
        // call at 10500 gives 500 and returns, while a call at 11000 gives 1000 and goes on. The
        // >= 0 test lets the call through if the clock has moved back.
        if (lastchecked != 0 && (currentTime - lastchecked >= 0) && (currentTime - lastchecked < 1000)) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        if (!v2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Modes 1 and 2 fetch only the activity list. Any other mode except -1 fetches
                    // the common list and then the activity list. Mode -1 fetches nothing.
                    if (RNConfig.BUNDLE_MODE == 1 || RNConfig.BUNDLE_MODE == 2) {
                        //for release
                        BRNManager.newInstance().getActivityBundle(new ResultCallback() {
                            @Override
                            public void onsucess(List<String> moduleslist) {
                                if (null != moduleslist && moduleslist.size() > 0) {
                                    downloadPackage(moduleslist);
                                }
                                // Set even when the list is empty, so an empty answer still starts
                                // the 1-second throttle.
                                lastchecked = System.currentTimeMillis();
                            }

                            @Override
                            public void onfail(String errmessage) {

                            }
                        });
                    } else if (RNConfig.BUNDLE_MODE != -1) {
                        BRNManager.newInstance().getCommonBundle(new ResultCallback() {
                            @Override
                            public void onsucess(final List<String> commonlist) {
                                // The activity list is requested only after the common list
                                // arrives, so the merged list puts common names first. If either
                                // request fails, nothing is downloaded and lastchecked is not
                                // updated.
                                BRNManager.newInstance().getActivityBundle(new ResultCallback() {
                                    @Override
                                    public void onsucess(List<String> moduleslist) {
                                        List<String> modules = Collections.synchronizedList(new ArrayList<String>());
                                        modules.addAll(commonlist);
                                        modules.addAll(moduleslist);
                                        if (null != modules && modules.size() > 0) {
                                            downloadPackage(modules);
                                        }
                                        lastchecked = System.currentTimeMillis();
                                    }

                                    @Override
                                    public void onfail(String errmessage) {

                                    }
                                });
                            }

                            @Override
                            public void onfail(String errmessage) {

                            }
                        });
                    }
                }
            }, 2 * 1000);
        } else {
            BRNManager.newInstance().getActivityBundleV2(new ResultCallback() {
                @Override
                public void onsucess(List<String> moduleslist) {
                    if (null != moduleslist && moduleslist.size() > 0) {
                        downloadPackage(moduleslist);
                    }
                    lastchecked = System.currentTimeMillis();
                }

                @Override
                public void onfail(String errmessage) {

                }
            });
        }
    }

    private static final MyHandler mHandle = new MyHandler();
    final private static String WEB_HOST = "rnweb";

    /**
     * Calls gj.a.a with the current listener at once, then does the real work 100 ms later on
     * mHandle's thread. If BRNManager.downloadPackage returns true, the method returns early and
     * the "end" log is never written. Otherwise the list goes to gj: through a(...) until it once
     * returns true, and through b(...) after that.
     */
    private static final void downloadPackage(final List<String> sAllPackageNameList) {
        gj.a.a(sBundleListener);
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                String log = null != sAllPackageNameList ? sAllPackageNameList.toString() : "list is null";
                RNLogUtil.reportLog("rn_gecko_request", "begin", log);
                if(BRNManager.newInstance().downloadPackage(sAllPackageNameList)) {
                    return;
                }
                if (sGeckoInit) {
                    gj.a().b(sAllPackageNameList);
                } else {
                    sGeckoInit = gj.a().a(sAllPackageNameList);
                }
                RNLogUtil.reportLog("rn_gecko_request", "end", log);
            }
        }, 100);
    }

    /**
     * Uses no callback, an empty ingameId and no params. The empty widgets map means the page
     * start time is the current time.
     */
    public static boolean startRNPage(final Activity activity, final String url) {
        return startRNPage(activity, url, null, "", new HashMap<String, Object>(), null);
    }

    /**
     * Splits on '&' and then on '='. Only the first two pieces are kept, and pieces without '='
     * are dropped: "a=1&b=x=y&c" gives a="1" and b="x". Values are not URL-decoded here. A
     * repeated key keeps its last value.
     */
    private static Bundle parseParams(String openUrl) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(openUrl)) {
            String[] params = openUrl.split("&");
            if (params != null && params.length > 0) {
                for (String param : params) {
                    String[] split = param.split("=");
                    if (split.length >= 2) {
                        bundle.putString(split[0], split[1]);
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Uses the "url" query parameter as the page address, which Uri returns decoded. An empty url
     * is checked before a null activity, so when both are missing the error says "url is empty".
     * None of these paths reports to BundleReporter.
     */
    private static boolean openWebView(Activity activity, Uri url, String ingameId, BRNWindowCallback callback) {
        //web
        String webUrl = url.getQueryParameter("url");
        boolean success;
        if (TextUtils.isEmpty(webUrl)) {
            //error for url is empty
            Bundle bundle = new Bundle();
            bundle.putString("inGameID", ingameId);
            BRNManager.newInstance().handleError(new ParamsException("url is empty"), bundle);
            if (null != callback) {
                callback.onFailed("-1");
            }
            return false;
        } else if (activity == null) {
            //error for activity is null
            Bundle bundle = new Bundle();
            bundle.putString("inGameID", ingameId);
            BRNManager.newInstance().handleError(new ParamsException("activity is null"), bundle);
            if (null != callback) {
                callback.onFailed("-1");
            }
            return false;
        } else {
            // Also passes the screenOrientation query parameter and the flag true to showWebView.
            // On success the callback receives WEB_HOST instead of an error string.
            success = BRNManager.newInstance().showWebView(activity, webUrl, url.getQueryParameter("screenOrientation"),true);
            if (!success) {
                Bundle bundle = new Bundle();
                bundle.putString("inGameID", ingameId);
                BRNManager.newInstance().handleError(new ParamsException("open failed"), bundle);
                if (null != callback) {
                    callback.onFailed("-1");
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(WEB_HOST);
                }
            }
            return success;
        }
    }

    /*
     * 异步拉取业务bundle，同名的只排队一次
     */
    public static void getBundlePackage(String moduleName) {
        // An empty name is ignored.
        if (TextUtils.isEmpty(moduleName)) return;

        if (mCacheBundle.contains(moduleName)) return;

        mCacheBundle.add(moduleName);

        // The name is added before this check, so a message that is already waiting picks it up.
        // For example, calls for "a" and then "b" within one second send one message and one
        // download of ["a","b"].
        if (mHandle.hasMessages(MyHandler.LOADING_BUNDLE)) return;

        mHandle.sendEmptyMessageDelayed(MyHandler.LOADING_BUNDLE, 1000);
    }

    /**
     * 跳转到RNWindow页面
     *
     * @param activity
     * @param url
     * @return true 成功 false 失败
     */
    public static boolean startRNPage(final Activity activity, String url, final BRNWindowCallback callback, final String ingameId, Map<String, Object> widgetsMap, Map<String, ? extends Object> params) {
        // ez.a is called with every non-empty url before any check, including urls that later
        // fail.
        RNLogUtil.reportLog("rn_open_url", "begin", "url:" + url + "&ingameid:" + ingameId);
        if (!TextUtils.isEmpty(url)) {
            ez.a(url);
        }
        long startTime = System.currentTimeMillis();
        // 调用方可指定起始时间
        if (null != widgetsMap) {
            // The caller can set the start time under the key "startTime", but only a Long is
            // accepted; an Integer is ignored and the current time is kept.
            if (widgetsMap.containsKey("startTime") && widgetsMap.get("startTime") instanceof Long) {
                startTime = (Long) widgetsMap.get("startTime");
            }
        }

        // This is the only failure path that reports an empty url and module name.
        if (TextUtils.isEmpty(url)) {
            //error for url is empty
            if (null != callback) {
                callback.onFailed("-1");
            }
            Bundle bundle = new Bundle();
            bundle.putString("inGameID", ingameId);
            BRNManager.newInstance().handleError(new ParamsException("url is empty"), bundle);
            BundleReporter.reportOpenUrlFailed("", "", "0.0", "0", 0, 1004, "url is empty");
            return false;
        }
        Uri uri = Uri.parse(url);
        if (null == uri) {
            //error for url cannot parse
            if (null != callback) {
                callback.onFailed("-1");
            }
            Bundle bundle = new Bundle();
            bundle.putString("inGameID", ingameId);
            BRNManager.newInstance().handleError(new ParamsException("url cannot parse"), bundle);
            BundleReporter.reportOpenUrlFailed(url, "", "0.0", "0", 0, 1004, "url cannot parse");
            return false;
        }

        // A url with host "rnweb" is routed to openWebView before any rctModule parsing. That path
        // returns whatever openWebView returns.
        if (null != uri.getHost() && uri.getHost().equals(WEB_HOST)) {
            return openWebView(activity, uri, ingameId, callback);
        }

        String[] strAry = url.split("\\?");
        String moduleName = null;
        String openUrl = null;
        Bundle bundle = new Bundle();
        if (strAry.length >= 2) {
            Bundle urlParams = parseParams(strAry[1]);
            openUrl = urlParams.getString("rctModule");
            moduleName = urlParams.getString("rctModuleName");
            try {
                // The URL-decoded rctModuleParams JSON replaces the empty params bundle, so its
                // keys, such as type and screenOrientation, feed the later steps. If decoding
                // fails, the bundle stays empty and the open continues.
                String jsonStr = URLDecoder.decode(urlParams.getString("rctModuleParams", ""), "UTF-8");
                Bundle b = null;
                if (jsonStr != null) {
                    b = RNUtil.convertJsonToBundle(jsonStr);
                }

                if (b == null) {
                    b = new Bundle();
                }
                bundle = b;
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // This runs before the activity null check. Any exception, such as one caused by a null
        // activity, is swallowed, and width and height are then left out.
        int voSize[] = new int[0];
        try {
            voSize = ge.d(activity);
            if (voSize.length >= 2) {
                bundle.putInt("width", ge.a(activity, voSize[0]));
                bundle.putInt("height", ge.a(activity, voSize[1]));
            }
        } catch (Exception e) {

        }
        // The scene type comes from "type" in the params, defaults to "0", and goes into every
        // later report.
        String sceneType = bundle.getString("type", "0");
        if (activity == null) {
            RNLogUtil.reportLog("rn_open_url", "error", "url:" + url + "&ingameid:" + ingameId + "&error:" + "activity is null");
            if (null != callback) {
                callback.onFailed("-1");
            }
            BRNManager.newInstance().handleError(new ParamsException("activity is null"), bundle);
            BundleReporter.reportOpenUrlFailed(url, moduleName, "0.0", sceneType, 0, 1004, "activity is null");
            return false;
        }

        if (TextUtils.isEmpty(openUrl)) {
            //error for rctModule is empty
            BRNLogger.d("BRNWindowManager", "open window module null");
            if (null != callback) {
                callback.onFailed("-1");
            }
            BRNManager.newInstance().handleError(new ParamsException("module is empty"), bundle);
            BundleReporter.reportOpenUrlFailed(url, moduleName, "0.0", sceneType, 0, 1004, "module is empty");
            return false;
        }

        if (TextUtils.isEmpty(moduleName)) {
            //error for moduleName is empty
            BRNLogger.d("BRNWindowManager", "open window moduleName null");
            if (null != callback) {
                callback.onFailed("-1");
            }
            BRNManager.newInstance().handleError(new ParamsException("moduleName is empty"), bundle);
            BundleReporter.reportOpenUrlFailed(url, moduleName, "0.0", sceneType, 0, 1004, "moduleName is empty");
            return false;
        }

        //多bundle设置
        String fileName = moduleName;
        //common 的路径
        String commonFileName = "";

        // Bundle info is looked up by rctModule, not by module name. A missing entry is fatal only
        // when release bundles are used; otherwise the open goes on with version "0.0" and no
        // module or common info.
        HashMap<String, Object> bundleInfo = RNUtil.getBundleInfo(activity, openUrl);
        // 使用发布包时必须有bundle信息
        if (bundleInfo == null && RNConfig.USE_RELEASE_BUNDLE) {
            if (null != callback) {
                callback.onFailed("-1");
            }
            BRNManager.newInstance().handleError(new ParamsException("bundle is null"), bundle);
            BundleReporter.reportOpenUrlFailed(url, moduleName, "0.0", sceneType, 0, 1004, "bundle is null");
            return false;
        }
        //从bundle info获取bundle版本号
        String version = "0.0";
        String bundleVerion = "0.0";
        HashMap<String, Object> moduleInfo = null;
        HashMap<String, Object> commonInfo = null;
        // The expected layout is a top-level "version", a "modules" map holding an entry under
        // moduleName and one under "common", and an optional "fromWhere". The version is read only
        // when "modules" is present.
        if (bundleInfo != null) {
            if (bundleInfo.containsKey("modules")) {
                version = (String) bundleInfo.get("version");
                HashMap<String, Object> m = (HashMap<String, Object>) bundleInfo.get("modules");
                if (m != null) {
                    moduleInfo = (HashMap<String, Object>) m.get(moduleName);
                    commonInfo = (HashMap<String, Object>) m.get("common");
                }
            }
        }

        // A missing or empty version becomes "0.0", which turns off the range check below.
        if (TextUtils.isEmpty(version)) {
            version = "0.0";
        }
        //检查版本是否在兼容范围内
        String[] versionCompatiable = BRNManager.newInstance().getVersionCode(ingameId, url);
        // The check runs only for a real version and when getVersionCode returns two non-empty
        // bounds. The open fails with code 1001 if compareVersion puts the version below the first
        // bound or above the second. In that case the module is also queued for download, so a
        // later open may find a matching bundle.
        if (!TextUtils.isEmpty(version) && !"0.0".equals(version)
                && null != versionCompatiable && versionCompatiable.length == 2 && !TextUtils.isEmpty(versionCompatiable[0]) && !TextUtils.isEmpty(versionCompatiable[1])) {
            if (BRNVersionUtils.compareVersion(version, versionCompatiable[0]) < 0 || BRNVersionUtils.compareVersion(version, versionCompatiable[1]) > 0) {
                getBundlePackage(moduleName);
                //error for version not match
                BRNManager.newInstance().handleError(new BundleNotExistException(), bundle);
                if (null != callback) {
                    callback.onFailed("-1");
                }
                BundleReporter.reportOpenUrlFailed(url, moduleName, version, sceneType, 0, 1001, "version not match");
                return false;
            }
        }

        if (bundle == null) {
            bundle = new Bundle();
        }
        if (bundle != null) {
            // The device info is added last, so its keys overwrite any same-named keys from
            // rctModuleParams, including the four set just before.
            bundle.putString("inGameID", ingameId);
            bundle.putLong("rnPageStartTime", startTime);
            bundle.putString("rnSceneType", sceneType);
            bundle.putString("moduleVersion", version);
            Bundle commonInfo2 = BRNManager.newInstance().getCommonDeviceInfo();
            if (null != commonInfo2) {
                bundle.putAll(commonInfo2);
            }
        }
        // RN support is checked only after the parsing and version steps, so the errors above are
        // reported first even on unsupported devices.
        if (!RNUtil.isSupportRN()) {
            //not support rn
            RNLogUtil.reportLog("rn_open_url", "error", "url:" + url + "&ingameid:" + ingameId + "&error:" + "not support RN");
            if (null != callback) {
                callback.onFailed("-1");
            }
            BRNManager.newInstance().handleError(new RNNotSupportException(), bundle);
            BundleReporter.reportOpenUrlFailed(url, moduleName, version, sceneType, 0, 1003, "not support RN");
            return false;
        }

        // Becomes the fromWhere mode (1 or 2) when it is checked below. It is passed to showWindow
        // as frowWhere, and stays 0 only in debug mode.
        int type = 0;

        // The file name defaults to moduleName unless the module info gives a non-empty
        // "fileName".
        if (null != moduleInfo && moduleInfo.containsKey("fileName")) {
            String str = (String) moduleInfo.get("fileName");
            if (!TextUtils.isEmpty(str)) {
                fileName = str;
            }
        }

        //依赖分组兼容接口
        String versionCoutName[] = {"0.0", "0.0"};
        // The min and max bounds replace the "0.0" defaults only when both keys are present. They
        // are sent through info and are not checked here.
        if (null != moduleInfo && moduleInfo.containsKey("dependence")) {
            HashMap<String, String> dependence = (HashMap<String, String>) moduleInfo.get("dependence");

            if (null != dependence && dependence.size() > 1 && dependence.containsKey("minVersion") && dependence.containsKey("maxVersion")) {
                String maxVersion = dependence.get("maxVersion");
                String minVersion = dependence.get("minVersion");
                versionCoutName[1] = maxVersion;
                versionCoutName[0] = minVersion;
            }
        }

        // bundle包的版本号
        if (null != moduleInfo && moduleInfo.containsKey("version")) {
            // The module's own version, sent as "bundleVerion" in info, is kept apart from the
            // top-level version that is used for the range check and the reports.
            String str = (String) moduleInfo.get("version");
            if (!TextUtils.isEmpty(str)) {
                bundleVerion = str;
            }
        }
        //设置common名字文件
        String commonVersion = "0.0";
        // When the common info has a non-empty file name, the process-wide RN_FILE_COMMON_MODULE
        // is set to this rctModule, but only if it is still empty. This means the first such open
        // sets it for the process.
        if (null != commonInfo) {
            if (commonInfo.containsKey("fileName")) {
                commonFileName = (String) commonInfo.get("fileName");
                if (TextUtils.isEmpty(commonFileName)) {
                    commonFileName = "";
                } else if (TextUtils.isEmpty(RNConfig.RN_FILE_COMMON_MODULE)) {
                    RNConfig.RN_FILE_COMMON_MODULE = openUrl;
                }
            }
            // A present but empty common version goes back to "0.0".
            if (commonInfo.containsKey("version")) {
                commonVersion = (String) commonInfo.get("version");

                if (TextUtils.isEmpty(commonVersion)) {
                    commonVersion = "0.0";
                }
            }

        } else {
            // In split-file mode, missing common info is a failure. In debug mode it is reported
            // and onFailed is called, but the open still goes on, so the callback can later
            // receive onSuccess as well.
            if (RNConfig.BUNDLE_MODE == RNConfig.SPLIT_MODE_FILE) {
                //该模式下缺少common信息
                RNLogUtil.reportLog("rn_open_url", "error", "url:" + url + "&ingameid:" + ingameId + "&error:" + "mode error");
                if (null != callback) {
                    callback.onFailed("-1");
                }
                BRNManager.newInstance().handleError(new RNNotSupportException(), bundle);
                BundleReporter.reportOpenUrlFailed(url, moduleName, version, sceneType, 0, 1003, "mode error");
                if (!BRNManager.newInstance().isDebug()) {
                    return false;
                }
            }
        }

        // The "fromWhere" value must be an Integer for the int cast to work. In debug mode this
        // whole check is skipped.
        if (null != bundleInfo && bundleInfo.containsKey("fromWhere") && !BRNManager.newInstance().isDebug()) {
            int mode = (int) bundleInfo.get("fromWhere");
            // A mode of 0 fails. Mode 2 checks for the bundle with checkAssetBundleExist and mode
            // 1 with checkNativeBundleExist. Any other value fails with only the callback, with no
            // report or handleError.
            if (0 == mode) {
                //eror for empty rn package
                if (null != callback) {
                    callback.onFailed("-1");
                }
                BRNManager.newInstance().handleError(new ParamsException("module is empty"), bundle);
                BundleReporter.reportOpenUrlFailed(url, moduleName, version, sceneType, 0, 1004, "mode is empty");
                return false;
            } else {
                if (2 == mode) {
                    // If the bundle is missing, the module is queued for download. Debug mode
                    // reports the miss but goes on to open.
                    if (!BRNLoaderManager.checkAssetBundleExist(activity, openUrl, moduleName, fileName)) {
                        BundleReporter.reportOpenUrlFailed(url, moduleName, version, sceneType, 0, 1001, "bundle is not exist");
                        BundleReporter.reportLocalExist(sceneType, version, moduleName, url, 0);
                        RNLogUtil.reportLog("rn_open_url", "error", "url:" + url + "&ingameid:" + ingameId + "&error:" + "bundle is not exist");
                        BRNLogger.d("BRNWindowManager", "open window bundle  not found");
                        if (null != callback) {
                            callback.onFailed("-1");
                        }

                        getBundlePackage(moduleName);
                        BRNManager.newInstance().handleError(new BundleNotExistException(), bundle);
                        if (!BRNManager.newInstance().isDebug()) {
                            return false;
                        }
                    }
                } else if (1 == mode) {
                    // Same handling as mode 2, except that this check does not use the activity.
                    if (!BRNLoaderManager.checkNativeBundleExist(openUrl, moduleName, fileName)) {
                        BundleReporter.reportOpenUrlFailed(url, moduleName, version, sceneType, 0, 1001, "bundle is not exist");
                        BundleReporter.reportLocalExist(sceneType, version, moduleName, url, 0);
                        RNLogUtil.reportLog("rn_open_url", "error", "url:" + url + "&ingameid:" + ingameId + "&error:" + "bundle is not exist");
                        BRNLogger.d("BRNWindowManager", "open window bundle  not found");
                        if (null != callback) {
                            callback.onFailed("-1");
                        }

                        getBundlePackage(moduleName);
                        BRNManager.newInstance().handleError(new BundleNotExistException(), bundle);
                        if (!BRNManager.newInstance().isDebug()) {
                            return false;
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed("-1");
                    }
                    return false;
                }

                // Reached only when the bundle exists, or when it is missing in debug mode.
                type = mode;
            }
        } else {
            // type is still 0 on this branch, so without fromWhere, or in debug mode, a non-debug
            // run always fails here. A debug run goes on with type 0.
            if (!BRNManager.newInstance().isDebug()) {
                //非调试模式下没有来源信息则拦截
                if (0 == type) {
                    //eror for empty rn package
                    if (null != callback) {
                        callback.onFailed("-1");
                    }
                    BRNManager.newInstance().handleError(new ParamsException("bundle not found"), bundle);
                    BundleReporter.reportOpenUrlFailed(url, moduleName, version, sceneType, 0, 1004, "bundle not found");
                    return false;
                }
            }
        }

        // Reported as found only after every check above has passed or been let through in debug
        // mode.
        BundleReporter.reportLocalExist(sceneType, version, moduleName, url, 1);
        //API 26 下改用 _u 页面
        if (Build.VERSION.SDK_INT == 26) {
            // On SDK 26 the rnpage, rnpage_p and gmrn paths switch to their "_u" forms, and the
            // portrait switch below is never applied.
            if (url.contains("://rnpage?")) {
                url = url.replace("://rnpage?", "://rnpage_u?");
            }
            if (url.contains("://rnpage_p?")) {
                url = url.replace("://rnpage_p?", "://rnpage_u?");
            }
            if (url.contains("://gmrn?")) {
                url = url.replace("://gmrn?", "://gmrn_u?");
            }
        } else {
            //竖屏页面逻辑，先通过注册的字段判断，如果未注册，默认通过url中的参数判断
            if (url.contains("://rnpage?")) {
                // Only rnpage can become rnpage_p. A screenOrientation in the params bundle takes
                // precedence over the query parameter: a query of sensorPortrait with a params
                // value of "landscape" stays rnpage.
                String queryOrientation = uri.getQueryParameter("screenOrientation");
                String extraOrientation = bundle.getString("screenOrientation");
                if (TextUtils.isEmpty(extraOrientation)) {
                    if ("sensorPortrait".equals(queryOrientation)) {
                        url = url.replace("://rnpage?", "://rnpage_p?");
                    }
                } else {
                    if ("sensorPortrait".equals(extraOrientation)) {
                        url = url.replace("://rnpage?", "://rnpage_p?");
                    }
                }
            }
        }

        // Module version details are sent to showWindow separately from the page params bundle.
        Bundle info = new Bundle();
        info.putString("commonVersion", commonVersion);
        if (versionCoutName.length >= 2) {
            info.putString("maxVersion", versionCoutName[1]);
            info.putString("minVersion", versionCoutName[0]);
            info.putString("moduleName", moduleName);
            info.putString("bundleVerion", bundleVerion);
            info.putString("module", openUrl);
        }

        BundleReporter.reportOpenUrl(url, moduleName, version, sceneType, 1);
        // Caller params are merged last, so they can overwrite any key set above, including device
        // info.
        if (bundle != null && params != null) {
            RNUtil.putParamsToBundle(bundle, params);
        }
        // The window is shown later on the UI thread, so true means the open was sent, not that
        // showWindow succeeded.
        openRNWindow(activity, url, bundle, openUrl, moduleName, fileName, commonFileName, info, type, callback);
        RNLogUtil.reportLog("rn_open_url", "end", "url:" + url + "&ingameid:" + ingameId);
        return true;
    }

    /**
     * 跳转到rn页面
     *
     * @param activity
     * @param url
     * @param bundle
     */
    public static void openRNWindow(final Activity activity, final String url, final Bundle bundle,
                                    final String module, final String moduleName, final String fileName,
                                    final String commonFileName, final Bundle info,
                                    final int frowWhere, final BRNWindowCallback callback) {
        // runOnUiThread runs at once when called on the UI thread and posts otherwise. The string
        // returned by showWindow goes to onSuccess unchanged, and setBundleRunning(true) follows
        // every show.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override

                public void run() {
                    BRNLogger.d("BRNBundleManager", "open window:" + url);
                    String error = BRNWindowManager.showWindow(activity, url, bundle, module, moduleName, fileName, commonFileName, info, frowWhere);
                    BundleFileCopy.setBundleRunning(true);
                    if (null != callback) {
                        callback.onSuccess(error);
                    }
                }
            });
        } else {
            // A null activity here fails with no BundleReporter report.
            if (null != callback) {
                callback.onFailed("-1");
            }
            BRNManager.newInstance().handleError(new ParamsException("activity is null"), bundle);
        }
    }

    /**
     * The no-argument Handler constructor ties mHandle to the looper of the thread that first
     * loads this class. Both the batched drains and the delayed downloads run on that looper.
     */
    static class MyHandler extends Handler {
        /**
         * The message used for a pending batch. hasMessages on it keeps at most one batch waiting.
         */
        private static final int LOADING_BUNDLE = 10009;

        private MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == LOADING_BUNDLE) {
                // The names are copied and then cleared, so names queued after this start a new
                // batch and can be queued again.
                List<String> downlist = new ArrayList<>();
                downlist.addAll(mCacheBundle);
                mCacheBundle.clear();
                downloadPackage(downlist);
            }
        }

    } ;

}
