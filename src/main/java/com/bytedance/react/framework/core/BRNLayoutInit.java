/*
 * Loads a React Native page into a ReactRootView and tears it down again. setupLayout chooses one
 * of four bundle kinds (stored in type) and then either reuses a preloaded ReactInstanceManager or
 * loads a new one. Preloaded "common" instances are checked against the module's min/max version
 * range before use. Both initView overloads then report timing, fill the launch params and start
 * the root view. Failures go through errorHandle (web fallback or error page) or handleError
 * (close the window or activity, then forward the exception). ondestory releases the instance and
 * root view, then preloads a fresh instance of the same kind for the next page.
 */
package com.bytedance.react.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.react.framework.RNConfig;
import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.modules.NotchScreenModule;
import com.bytedance.react.framework.utils.BundleFileCopy;
import com.bytedance.react.framework.view.CustomReactRootView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.react.BaseReactActivity;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.JavascriptException;

import g.ugg.internal.BRNBundleTracer;
import app.zalrolio.internal.BundleReporter;
import g.ugg.internal.BRNVersionUtils;
import g.ugg.internal.RotateDetector;
import g.ugg.internal.NotchDetector;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * type 0:assets全量包 1:assets分包 2:全量包 3:合并包
 */
public class BRNLayoutInit {
    private static final String TAG = "BRNLayoutInit";
    ReactInstanceManager mReactInstanceManager = null;
    private ReactRootView mReactRootView;
    /**
     * Stays -1 on the non-release path. setupLayout sets it to 0–3 as the class comment describes.
     * It picks the buildType param and decides which preload ondestory starts again.
     */
    private int type = -1;
    /**
     * True when setupLayout received resId 2. It also chooses the common flavour: 1 - (modeAsset ?
     * 1 : 0) gives 0 for assets and 1 otherwise.
     */
    private boolean modeAsset = false;
    /**
     * Keys preloaded instances by orientation. Stays true on the non-release path and when the
     * configuration orientation is neither landscape nor portrait.
     */
    private boolean mLand = true;
    /**
     * When true, handleError closes mBRNWindow instead of finishing the activity.
     */
    private boolean mWindowMode = false;
    private IBRNWindow mBRNWindow;
    private String mModuleName;

    /**
     * Kept for the whole page so that handleError can pass it to BRNManager and ondestory can read
     * "clearModules".
     */
    private Bundle mParams = null;
    // 埋点数据 begin
    private String mRNUrl = "";
    /**
     * -1 means unset; setupLayout then uses its own start time, so the reported page start delay
     * is about 0 ms.
     */
    private long mRNPageStartTime = -1;
    /**
     * Start point for the load-finished durations reported in the second initView.
     */
    private long mRNBundleStartLoadTime = -1;  // 包加载开始时间
    private String mSceneType = "0";
    private String mModuleVersion = "0.0";
    /**
     * Default used when the params carry no "windowId"; it is also appended to the "rn_page_open"
     * event.
     */
    private String mWindowId = "be_null";
    /**
     * When non-empty, errorHandle opens this URL in a web view instead of showing the error page.
     */
    private String mFallBackUrl;

    private RotateDetector rotateDetect;
    /**
     * Codes passed to BRNBundleTracer.traceDegrade. errorHandle uses -1 for the web fallback and
     * -3 for the error page.
     */
    public static final int degradePassiveError = -1;  // 降级到H5页面
    public static final int degradeActiveError = -2;
    public static final int degradeErrorPage = -3;     // 错误页面降级
    private NotchDetector.NotchScreenInfo mNotchScreenInfo; // 刘海屏相关信息

    /**
     * The handler bound to the instance in use. It is kept so that clearExceptionHandler can reset
     * it on destroy.
     */
    private BRNExceptionHandler mBRNExceptionHandler;

    public BRNLayoutInit() {
    }

    /**
     * Window mode makes error handling close brnWindow. Its Android Window is also used for notch
     * detection instead of the activity's window.
     */
    public BRNLayoutInit(boolean windowMode, IBRNWindow brnWindow) {
        this.mWindowMode = windowMode;
        this.mBRNWindow = brnWindow;
    }

    /**
     * Null becomes an empty string, so report calls never receive null.
     */
    public void setRNUrl(String rnUrl) {
        if (rnUrl != null) {
            this.mRNUrl = rnUrl;
        } else {
            this.mRNUrl = "";
        }
    }

    public void setRNPageStartTime(long startTime) {
        this.mRNPageStartTime = startTime;
    }

    /**
     * Null falls back to scene type "0".
     */
    public void setSceneType(String sceneType) {
        if (sceneType != null) {
            this.mSceneType = sceneType;
        } else {
            this.mSceneType = "0";
        }
    }

    /**
     * 初始化RN页面布局
     * @param moudleParentPath 模块文件父目录
     * @param moudleName 模块名称
     * @param splitName 子包名称
     * @param activity 当前页面
     * @param resId 为2时从assets加载
     */
    public void setupLayout(String moudleParentPath, String moudleName,
        String mainComponentName, String splitName, Bundle commonInfo,
        int resId, Activity activity, Bundle bundle, String bundleUrl) {
        // From here on finalParams is never null. Every branch writes buildType, isPreload and
        // similar flags into this shared Bundle.
        mParams = bundle;
        if (mParams == null) {
            mParams = new Bundle();
        }
        Bundle finalParams = mParams;
        // Unsupported devices fail at once, before any bundle or instance work.
        if (!RNUtil.isSupportRN()) {
            handleError(activity, new RNNotSupportException());
            return;
        }
        // On API 23+ with a non-release bundle, this opens the overlay permission screen when the
        // permission is missing. Loading continues without waiting for the user.
        if (!RNConfig.USE_RELEASE_BUNDLE && Build.VERSION.SDK_INT >= 23) {
            if (activity != null && !Settings.canDrawOverlays(activity)) {
                Intent intent =new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                activity.startActivity(intent);
            }
        }

        // A non-release bundle skips type selection, preloading and reporting setup and goes
        // straight to loading the full pack.
        if (!RNConfig.USE_RELEASE_BUNDLE) {
            initView(activity, moudleParentPath, moudleName, mainComponentName, commonInfo, finalParams, bundleUrl);
            return;
        }

        if (activity instanceof GReactNativeActivityPortrait) {
            mLand = false;
        } else {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLand = true;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mLand = false;
            }
        }

        mModuleName = moudleName;
        // resId 2 means assets. An assets load is split (type 1) when ASSET_SPLIT_MODE is set or a
        // split name is given, and full (type 0) otherwise.
        modeAsset = resId == 2;
        // 是否加载assets 文件
        if (modeAsset) {
            if (RNConfig.ASSET_SPLIT_MODE || !TextUtils.isEmpty(splitName)) {
                // 加载分包的assets文件
                type = 1;
            } else {
                // 加载全量包的assets文件
                type = 0;
            }
        } else {
            // Only file-based bundles are checked on disk. A missing bundle is reported as not
            // existing locally (flag 0) and ends as a BundleLoadFailException.
            boolean checkNativeBundleSuccess = BRNLoaderManager.checkNativeBundleNotEmpty(moudleParentPath, moudleName, mainComponentName);
            if (!checkNativeBundleSuccess) {
                BundleReporter.reportLocalExist(mSceneType, mModuleVersion, mModuleName, mRNUrl, 0);
                handleError(activity, new BundleLoadFailException());
                return;
            }
            // 非assets文件，即 zalrolio 文件
            if (RNConfig.BUNDLE_MODE == 1 || RNConfig.BUNDLE_MODE == 2) {
                if (!TextUtils.isEmpty(splitName)) {
                    // 加载合并包的文件
                    type = 3;
                } else {
                    // 加载全量包的文件
                    type = 2;
                }
            } else {
                // 加载合并包的文件，默认情况
                type = 3;
            }
        }
        // 读取模块版本和窗口id
        if (finalParams != null) {
            // These must be read before the reports below, which carry the version and window id.
            mModuleVersion = finalParams.getString("moduleVersion", "0.0");
            mWindowId = finalParams.getString("windowId", "be_null");
        } else {
            mModuleVersion = "0.0";
        }

        BRNManager.newInstance().logSceneEvent("rn_page_open", mModuleName + "&" + mWindowId);
        BRNManager.newInstance().logMemoryUsage();

        mRNBundleStartLoadTime = System.currentTimeMillis();
        if (mRNPageStartTime < 0) {
            mRNPageStartTime = System.currentTimeMillis();  // 未设置页面开始时间时以当前时间为准
        }
        // Elapsed time from the page start to the start of bundle loading. For example, a start
        // time set 120 ms earlier reports 120.
        long page_start_time = System.currentTimeMillis() - mRNPageStartTime;
        BundleReporter.reportStartLoading(mSceneType, mModuleVersion, moudleName, mRNUrl, mWindowId, page_start_time);
        BundleReporter.reportZalroLioStart(mModuleVersion, mModuleName);

        // Full-pack path. A preloaded instance for this module and orientation is used if one
        // exists; otherwise the full pack is loaded from scratch.
        if (type == 0 || type == 2) {  // 全量包
            BRNLoaderManager.PreloadBundle preloadFullReact = BRNPreloadFullPack.newInstance().getInstanceManager(moudleName, mLand);
            if (preloadFullReact != null) {
                mReactInstanceManager = preloadFullReact.instanceManager;
            }
            finalParams.putInt("buildType", 1);

            // Preload misses are reported with flag 0 and hits with flag 1. isPreload tells the JS
            // side which happened.
            if (mReactInstanceManager == null) {
                finalParams.putBoolean("isPreload", false);
                BundleReporter.reportZalroLioPreload(mModuleVersion, mModuleName, 0);
                //找不到预加载的全量包，就去加载全量包
                initView(activity, moudleParentPath, moudleName, mainComponentName, commonInfo, finalParams, bundleUrl);
            } else {
                finalParams.putBoolean("isPreload", true);//当前是否是预加载
                BundleReporter.reportZalroLioPreload(mModuleVersion, mModuleName, 1);
                initView(mReactInstanceManager, activity, moudleParentPath, moudleName, mainComponentName, commonInfo, finalParams, bundleUrl);

                // The preloaded handler may already hold an exception from preload time. In that
                // case the page fails at once instead of running on a broken instance.
                if (preloadFullReact != null && preloadFullReact.exceptionHandler != null) {
                    preloadFullReact.exceptionHandler.updateVersionCode(mModuleVersion, moudleName);
                    BRNExceptionHandler rnException = preloadFullReact.exceptionHandler;
                    // 首先，判断加载bundle时，是否hashHapend
                    if (rnException.mHashHappend) {
                        handleError(activity, rnException.mException);
                        return;
                    }
                    // 再次，设置nativeException监听
                    rnException.setBRNExceptionLisener(new BRNExceptionLisener() {
                        @Override
                        public void onExcepton(Exception e) {
                            handleError(activity, e);
                        }
                    });
                    mBRNExceptionHandler = rnException;
                }
            }
        } else if (type == 3 || type == 1) {  // 合并包或assets分包
            finalParams.putInt("buildType", 2);

            BRNLoaderManager.PreloadBundle preloadBundle = null;
            boolean preload = false;
            // 首先判断 preloadcommon 是否满足接入条件
            preloadBundle = BRNLoaderManager.getPreloadCommon(activity.getApplication(), 1 - (modeAsset ? 1 : 0), mLand);
            // 预加载成功
            boolean canUsePreload = false;
            // A preload counts as usable only when it has an instance and a handler that has
            // recorded no exception.
            if (preloadBundle != null && preloadBundle.instanceManager != null) {
                // 预加载的bundle未出现异常
                if (preloadBundle.exceptionHandler != null && !preloadBundle.exceptionHandler.mHashHappend) {
                    canUsePreload = true;
                }
            }

            // 检查预加载的common版本是否满足依赖
            if (canUsePreload) {
                ReactInstanceManager preloadCommon = preloadBundle.instanceManager;
                Bundle preloadModuleInfo = preloadBundle.bundleInfo;
                boolean consistent = true;
                // Version checking only runs when both the preload info and commonInfo exist.
                // Otherwise the preload is taken as compatible.
                if (preloadModuleInfo != null && commonInfo != null) {
                    String preloadCommonVersion = getCommonVersion(preloadModuleInfo);
                    // preLoadCommon的版本，是否在共用base的兼容版本内
                    String[] versionDependency = getCommonDependency(commonInfo, moudleName);
                    // "0.0" means the preloaded common version is unknown, and the check is
                    // skipped.
                    if (!"0.0".equals(preloadCommonVersion)) {
                        String minVersion = versionDependency[0];
                        String maxVersion = versionDependency[1];
                        // If commonInfo gives no range for this module, the range is read from the
                        // module's bundle info on disk instead.
                        if ("0.0".equals(minVersion) || "0.0".equals(maxVersion)) {
                            String[] dependency = parseBundleInfo(activity, moudleParentPath, moudleName);
                            minVersion = dependency[0];
                            maxVersion = dependency[1];
                        }
                        // A range of "0.0" to "0.0" means no dependency, so any common version is
                        // accepted. Otherwise the version must fall within min and max, both ends
                        // included.
                        if ("0.0".equals(minVersion) && "0.0".equals(maxVersion)) {
                            consistent = true;
                        } else {
                            if (BRNVersionUtils.compareVersion(preloadCommonVersion, minVersion) >= 0
                                && BRNVersionUtils.compareVersion(preloadCommonVersion, maxVersion) <= 0) {
                                consistent = true;
                            } else {
                                consistent = false;
                            }
                        }
                    } else {
                        consistent = true;
                    }
                }

                // An incompatible preload is destroyed so it is not reused, and preload stays
                // false, so the common bundle is loaded again below.
                if (consistent == false) {
                    preloadCommon.destroy();
                } else {
                    // Even a compatible preload is used only if its context creation has already
                    // started.
                    if (preloadCommon.hasStartedCreatingInitialContext()) {
                        preload = true;
                        mReactInstanceManager = preloadCommon;
                    }
                }
            }

            if (preload) {
                // preloadcommon 完成，直接进行分包 loadBusiness的加载
                finalParams.putBoolean("isPreload", true);
                // The business bundle loads on the UI thread. The exception handling below runs
                // right away, not after that load.
                loadSplitPakage(mReactInstanceManager, moudleParentPath, moudleName, mainComponentName, commonInfo, activity, finalParams, bundleUrl);
                // 绑定所有的异常
                if (preloadBundle != null && preloadBundle.exceptionHandler != null) {
                    preloadBundle.exceptionHandler.updateVersionCode(mModuleVersion, moudleName);
                    // 首先，判断加载bundle时，是否hashHapend
                    if (preloadBundle.exceptionHandler.mHashHappend) {
                        handleError(activity, preloadBundle.exceptionHandler.mException);
                        return;
                    }
                    // 再次，设置nativeException监听
                    preloadBundle.exceptionHandler.setBRNExceptionLisener(new BRNExceptionLisener() {
                        @Override
                        public void onExcepton(Exception e) {
                            handleError(activity, e);
                        }
                    });
                    mBRNExceptionHandler = preloadBundle.exceptionHandler;
                }
            } else {
                finalParams.putBoolean("isPreload", false);
                // 没有可用的preloadCommon时，加载common包
                preloadBundle = BRNLoaderManager.loadCommon(activity.getApplication(), 1 - (modeAsset ? 1 : 0), new ReactInitialCallback() {
                        @Override
                        public void onInitialized(ReactInstanceManager reactInstanceManager) {
                            mReactInstanceManager = reactInstanceManager;
                            loadSplitPakage(reactInstanceManager, moudleParentPath, moudleName, mainComponentName, commonInfo, activity, finalParams, bundleUrl);
                        }

                        @Override
                        public void onfailed() {
                            errorHandle(activity);
                        }
                    }, splitName, commonInfo, mLand);
                // The returned instance is stored now so that cleanup can reach it even before
                // onInitialized runs.
                if (preloadBundle != null) {
                    mReactInstanceManager = preloadBundle.instanceManager;
                }
                if (preloadBundle != null && preloadBundle.exceptionHandler != null) {
                    preloadBundle.exceptionHandler.updateVersionCode(mModuleVersion, moudleName);
                    // 首先，判断加载bundle时，是否hashHapend
                    if (preloadBundle.exceptionHandler.mHashHappend) {
                        handleError(activity, preloadBundle.exceptionHandler.mException);
                        return;
                    }
                    // 再次，设置nativeException监听
                    preloadBundle.exceptionHandler.setBRNExceptionLisener(new BRNExceptionLisener() {
                        @Override
                        public void onExcepton(Exception e) {
                            handleError(activity, e);
                        }
                    });
                    mBRNExceptionHandler = preloadBundle.exceptionHandler;
                }
            }
        }
    }

    /**
     * Returns "0.0" for a null or empty Bundle or a missing key. Callers treat "0.0" as unknown.
     */
    public String getCommonVersion(Bundle commonInfo) {
        if (commonInfo == null || commonInfo.size() == 0) {
            return "0.0";
        }
        return commonInfo.getString("commonVersion", "0.0");
    }

    /**
     * Looks up modules → moduleName → dependence in the bundle info at moudleParentPath. It
     * returns {min, max} only if both keys are present, and {"0.0", "0.0"} otherwise.
     */
    public String[] parseBundleInfo(Context context, String moudleParentPath, String moudleName) {

        HashMap<String,Object> bundleInfo = RNUtil.getBundleInfo(context, moudleParentPath);
        if (bundleInfo == null) {
            return new String[] {"0.0", "0.0"};
        }

        String[] versionDependency = new String[] {"0.0", "0.0"};
        if (bundleInfo != null && bundleInfo.containsKey("modules")) {
            HashMap<String, Object> modules = (HashMap<String, Object>)bundleInfo.get("modules");
            if (modules != null) {
                HashMap<String, Object> module = (HashMap<String, Object>)modules.get(moudleName);
                if (module != null && module.containsKey("dependence")) {
                    HashMap<String, Object> dependence = (HashMap<String, Object>)module.get("dependence");
                    // The dependence map needs at least two entries and both keys. A map with only
                    // minVersion leaves the default range.
                    if (dependence != null && dependence.size() > 1) {
                        if (dependence.containsKey("minVersion") && dependence.containsKey("maxVersion")) {
                            String minVersion = (String)dependence.get("minVersion");
                            String maxVersion = (String)dependence.get("maxVersion");
                            versionDependency = new String[] {minVersion, maxVersion};
                        }
                    }
                }
            }
        }
        return versionDependency;
    }


    /**
     * The range in commonInfo applies only when its "moduleName" equals this module. Otherwise the
     * result is {"0.0", "0.0"} and the caller falls back to parseBundleInfo.
     */
    public String[] getCommonDependency(Bundle commonInfo, String moudleName) {
        if (commonInfo == null) {
            return new String[] {"0.0", "0.0"};
        } else {
            String realModuleName = commonInfo.getString("moduleName", "");
            if (TextUtils.isEmpty(realModuleName) ||
                !realModuleName.equals(moudleName)) {
                return new String[] {"0.0", "0.0"};
            }
            String maxVersion = commonInfo.getString("maxVersion", "0.0");
            String minVersion = commonInfo.getString("minVersion", "0.0");
            return new String[] {minVersion, maxVersion};
        }
    }

    /**
     * Resets the stored handler and detaches the JS exception handler from the current context.
     * This keeps errors raised during teardown from reaching this page.
     */
    public void clearExceptionHandler() {
        if (mBRNExceptionHandler != null) {
            mBRNExceptionHandler.clearStatus();
        }
        if (mReactInstanceManager != null && mReactInstanceManager.getCurrentReactContext() != null) {
            mReactInstanceManager.getCurrentReactContext().setJSExceptionHandler(null);
        }
    }

    private void loadSplitPakage(final ReactInstanceManager reactInstanceManager, final String moudleParentPath, final String moudleName,
        final String mainComponentName, final Bundle commonInfo, final Activity activity, final Bundle params, final String bundleUrl) {
        // Business loading and view startup run on the UI thread. The loadCommon callback may
        // arrive on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BRNLoaderManager.loadBusiness(reactInstanceManager, moudleParentPath, moudleName, mainComponentName, commonInfo, activity)) {
                    BRNBundleTracer.traceBusinessLoaded();
                    Bundle finalParams = params;
                    if (params == null) {
                        finalParams = new Bundle();
                    }
                    // Marks the launch params so the JS side knows the module runs on a shared
                    // common instance.
                    finalParams.putBoolean("isSplitBundle", true);
                    initView(reactInstanceManager, activity, moudleParentPath, moudleName, mainComponentName, commonInfo, finalParams, bundleUrl);
                } else {
                    BRNLogger.i(TAG, "loadScript error");
                    // Failure to load the business bundle follows the same fallback as a failed
                    // common load.
                    errorHandle(activity);
                }
            }
        });
    }

    /**
     * With a fallback URL set, this opens the web page and finishes the activity without calling
     * handleError. Otherwise it reports an error-page degrade and fails with
     * BundleLoadFailException.
     */
    private void errorHandle(final Activity activity) {
        if (!TextUtils.isEmpty(mFallBackUrl)) {
            // 打印降级日志
            BRNBundleTracer.traceDegrade(BRNLayoutInit.degradePassiveError, "degrade h5");
            BRNManager.newInstance().showWebView(activity, mFallBackUrl, "", false);
            // 结束当前RNActivity
            activity.finish();
            return;
        }
        BRNBundleTracer.traceDegrade(BRNLayoutInit.degradeErrorPage, "error page");
        final BundleLoadFailException exception = new BundleLoadFailException();
        handleError(activity, exception);
    }

    /**
     * Prints the stack trace even when activity is null, but only acts with an activity. Outside
     * debug builds it closes the window in window mode, or finishes BaseReactActivity instances.
     * In every case it then passes the exception and mParams to BRNManager.
     */
    private void handleError(final Activity activity, final Exception exception) {
        if (exception != null) {
            exception.printStackTrace();
        }
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 非debug时关闭当前窗口或页面
                if (!BRNManager.newInstance().isDebug()) {
                    if (mWindowMode) {
                        if (mBRNWindow != null) {
                            mBRNWindow.close();
                        }
                    } else if (activity instanceof BaseReactActivity) {
                        activity.finish();
                    }
                }
                BRNManager.newInstance().handleError(exception, mParams);
            }
        });
    }

    /**
     * Loads the full pack from local files. A handler that has already recorded an exception fails
     * the page and reports code 2001; otherwise the root view is started. A null result fails with
     * "Bundle not found".
     */
    protected void initView(Activity activity, String moudleParentPath, String moudleName, String mainComponentName, final Bundle commonInfo, Bundle params, String bundleUrl) {
        // 本地加载bundle文件
        BRNLoaderManager.PreloadBundle nativeBundleSplit = BRNLoaderManager.loadFullpack(activity, moudleParentPath, moudleName, mainComponentName, mLand);
        if (nativeBundleSplit != null) {
            mReactInstanceManager = nativeBundleSplit.instanceManager;
            BRNExceptionHandler rnException = nativeBundleSplit.exceptionHandler;
            if (rnException != null && rnException.mHashHappend) {
                handleError(activity, rnException.mException);
                BundleReporter.reportLoadFailed(mSceneType, mModuleVersion, mModuleName, mRNUrl, mWindowId, 2001, "load bundle failed");
            } else {
                if (rnException != null) {
                    rnException.setBRNExceptionLisener(new BRNExceptionLisener() {
                        @Override
                        public void onExcepton(Exception e) {
                            handleError(activity, e);
                        }
                    });
                }
                initView(mReactInstanceManager, activity, moudleParentPath, moudleName, mainComponentName, commonInfo, params, bundleUrl);
            }
            // Stored even when loading failed, so clearExceptionHandler still resets it.
            mBRNExceptionHandler = rnException;
        } else {
            handleError(activity, new JavascriptException("Bundle not found"));
        }
    }

    /**
     * Common final step for every path: reports load duration, prepares the root view and launch
     * params, and starts the React application.
     */
    protected void initView(final ReactInstanceManager reactInstanceManager, final Activity activity,
        final String moudleParentPath, final String moudleName, final String mainComponentName, final Bundle commonInfo, Bundle params, final String bundleUrl) {
        BundleReporter.reportLoadedFinish(mSceneType, mModuleVersion, mModuleName, mRNUrl, mWindowId, System.currentTimeMillis() - mRNBundleStartLoadTime);
        BundleReporter.reportZalroLioFinished(mModuleVersion, mModuleName, System.currentTimeMillis() - mRNBundleStartLoadTime);

        // 创建 ReactRootView
        if (mReactRootView == null) {
            mReactRootView = new ReactRootView(activity);
        }
        // Android 10 and later could otherwise apply force-dark to the React content.
        if (Build.VERSION.SDK_INT >= 29) {
            mReactRootView.setForceDarkAllowed(false);
        }
        if (mReactRootView instanceof CustomReactRootView) {
            ((CustomReactRootView)mReactRootView).setFirstDisplayCallback(new CustomReactRootView.FirstDisplayCallback() {
                @Override
                public void onReactRootViewFirstDisplay() {
                    BundleReporter.reportTimeToInteract(mSceneType, mModuleVersion, mModuleName, mRNUrl, mWindowId, System.currentTimeMillis() - mRNPageStartTime);
                }
            });
        } else {
            // 监听 ReactRootView 第一次绘制完成
            mReactRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    BundleReporter.reportTimeToInteract(mSceneType, mModuleVersion, mModuleName, mRNUrl, mWindowId, System.currentTimeMillis() - mRNPageStartTime);

                    // 删除监听器，只在第一次绘制完成时执行。
                    mReactRootView.getViewTreeObserver().removeOnPreDrawListener(this);

                    return false;
                }
            });
        }

        if (params == null) {
            params = new Bundle();
        }
        if (params != null) {
            // 标注moduleName
            params.putString("moduleName", moudleName);
            // 判断是否是虚拟机
            boolean isEmulator;
            // isEmulator() returning 1 gives "true", and any other value gives "false". The params
            // carry it as a string.
            isEmulator = BRNManager.newInstance().isEmulator() == 1;
            params.putString("isRnModel", "" + isEmulator);
            // 暴露gumiho_version
            params.putString("gumiho_version", "" + BRNManager.newInstance().getGumihoVersion());
        }
        // This listener registers on the field, not the parameter. On each context initialization
        // it sends notch data to JS and starts a rotation detector.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    // The window comes from mBRNWindow when one is set, then from the activity. It
                    // may stay null if neither exists.
                    Window window = null;
                    if (mBRNWindow != null) {
                        window = mBRNWindow.getAndroidWindow();
                    } else if (activity != null) {
                        window = activity.getWindow();
                    }
                    //初始化刘海屏数据信息
                    mNotchScreenInfo = NotchScreenModule.getNotchScreenInfo(activity, window);
                    NotchScreenModule.emitNotchScreenInfoChanged(context, NotchScreenModule.convertNotchInfo(mNotchScreenInfo));
                    rotateDetect = new RotateDetector();
                    if (mReactInstanceManager != null) {
                        rotateDetect.start(activity, (SensorManager) mReactInstanceManager.getCurrentReactContext().getSystemService(Context.SENSOR_SERVICE), new RotateDetector.OnRotateListener() {
                            @Override
                            public void onRotateDetect(int oldRotate, int newRotate) {
                            }
                        });
                    }
                }
            });
        }
        // 启动 ReactRootView
        mReactRootView.startReactApplication(reactInstanceManager, bundleUrl, params);
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    /**
     * The dialog opens only after the context and its catalyst instance exist, and does nothing
     * before the bridge is up.
     */
    public void showDebugOption() {
        if(mReactInstanceManager != null
            && mReactInstanceManager.getCurrentReactContext() != null
            && mReactInstanceManager.getCurrentReactContext().getCatalystInstance() != null) {
            mReactInstanceManager.showDevOptionsDialog();
        }
    }

    public void setFallBackUrl(String mFallBackUrl) {
        this.mFallBackUrl = mFallBackUrl;
    }

    public void setRootView(ReactRootView reactRootView){
        this.mReactRootView = reactRootView;
    }

    /**
     * Teardown order matters. The root view is removed from its parent and exception handlers are
     * cleared before the instance is detached, host-destroyed and destroyed. Only then is the root
     * view unmounted and emptied.
     */
    public void ondestory(Activity activity) {
        if (!RNUtil.isSupportRN()) {
            return;
        }
        BRNManager.newInstance().logMemoryUsage();
        if(rotateDetect != null){
            // Uses the sensor service from the current context to unregister the detector started
            // in initView.
            rotateDetect.stop((SensorManager) mReactInstanceManager.getCurrentReactContext().getSystemService(Context.SENSOR_SERVICE));
        }
        BundleReporter.reportClosePage(mSceneType, mModuleVersion, mModuleName, mRNUrl, mWindowId);
        if (mReactRootView != null) {
            ViewGroup parentView = (ViewGroup) mReactRootView.getParent();
            if (parentView != null) {
                parentView.removeView(mReactRootView);
            }
        }
        clearExceptionHandler();
        if (mReactInstanceManager != null) {
            boolean clearModules = false;
            if (mParams != null) {
                String clearModulesStr = mParams.getString("clearModules", "0");
                clearModules = "1".equals(clearModulesStr);
            }
            // The root view is detached before onHostDestroy and destroy, so the instance no
            // longer owns it when its context is torn down.
            mReactInstanceManager.detachRootView(mReactRootView);
            mReactInstanceManager.onHostDestroy(activity);

            // destroy() tears the React context down and releases its resources.
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }

        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView.removeAllViews();
            // Clearing the id lets the same view object be attached again without keeping the old
            // id.
            mReactRootView.setId(View.NO_ID);
            mReactRootView = null;
        }

        // Preloads a replacement instance of the same kind for the next page. Type 1 (assets
        // split) preloads common flavour 0, type 3 preloads flavour 1, and types 0 and 2 preload
        // this module's full pack. Type -1 preloads nothing.
        if (type == 1 && RNConfig.PRELAOD_COMMON) {
            BRNLoaderManager.preloadCommon(activity.getApplication(), 0, mLand);
        } else if (type == 3 && RNConfig.PRELAOD_COMMON) {
            BRNLoaderManager.preloadCommon(activity.getApplication(), 1, mLand);
        } else if ((type == 0 || type == 2) && RNConfig.PRELAOD_FULL_PACKAGE) {
            BRNPreloadFullPack.newInstance().preloadReact(mModuleName, activity.getApplication(), mLand);
        }

        // Clears the image pipeline's memory and disk caches after the page closes. The bundle is
        // then marked as no longer running.
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        imagePipeline.clearMemoryCaches();
        imagePipeline.clearDiskCaches();
        imagePipeline.clearCaches();
        BundleFileCopy.setBundleRunning(false);
    }

    /**
     * TimerTask that records page close: it logs memory, the "rn_page_close" event with desc, and
     * the scene end when it runs.
     */
    static class DelayReportTask extends TimerTask {
        private String desc;
        public DelayReportTask(String desc) {
            this.desc = desc;
        }
        @Override
        public void run() {
            BRNManager.newInstance().logMemoryUsage();
            BRNManager.newInstance().logSceneEvent("rn_page_close", desc);
            BRNManager.newInstance().logSceneEnd();
        }
    }
}
