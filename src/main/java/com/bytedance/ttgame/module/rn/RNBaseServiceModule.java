/*
 * Sets up a React Native marketing layer for a game and serves as the entry point the game calls
 * into. It initialises the RN runtime once, pulls a key-value config and bundles, looks up
 * activity URLs by scene or id, queries red-dot notify data, and opens RN pages or windows. Most
 * public methods return early or call their listener's failure method until init has set hasInit,
 * so init must run first. The static flags newVersion and RNConfig.BUNDLE_MODE choose between the
 * V3 list and notify calls in BundlePullApi and the older red-icon and gecko-bundle tables.
 * Delayed work runs through Handlers on the main looper, and mCacheMap holds the last notify seen
 * per id so retries can tell whether anything changed.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.gumiho.bridge.ActivityLifeCycleUtil;
import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.RNConfig;
import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNBundleListener;
import com.bytedance.react.framework.core.BRNBundleManager;
import com.bytedance.react.framework.core.BRNLogger;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.BRNReactManager;
import com.bytedance.react.framework.core.BRNReactPackage;
import com.bytedance.react.framework.core.BRNWindowCallback;
import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.BundleNotExistException;
import com.bytedance.react.framework.core.IBRNWindow;
import com.bytedance.react.framework.core.ParamsException;
import com.bytedance.react.framework.core.ProcessUtils;
import com.bytedance.react.framework.core.RNLogUtil;
import com.bytedance.ttgame.module.rn.listener.ActivityNotify;
import com.bytedance.ttgame.module.rn.listener.GameInfo;
import com.bytedance.ttgame.module.rn.listener.GumihoActivityListener;
import com.bytedance.ttgame.module.rn.listener.GumihoConfigListener;
import com.bytedance.ttgame.module.rn.listener.GumihoDataListener;
import com.bytedance.ttgame.module.rn.listener.GumihoMarketListener;
import com.bytedance.ttgame.module.rn.listener.GumihoNotifyListener;
import com.bytedance.ttgame.module.rn.listener.GumihoPageListener;
import com.bytedance.ttgame.module.rn.listener.GumihoWindowListener;
import com.bytedance.ttgame.module.rn.listener.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.listener.RNBaseInterface;
import com.bytedance.ttgame.module.rn.modules.BRNPreFetchModule;
import com.bytedance.ttgame.module.rn.utils.NumberUtil;
import com.bytedance.ttgame.module.rn.utils.RNDebugUtil;
import com.bytedance.ttgame.module.rn.utils.RNMonitorUtil;
import com.bytedance.ttgame.rn.api.BundlePullApi;
import com.bytedance.ttgame.rn.market.IActivityListListener;
import com.bytedance.ttgame.rn.market.IActivtyResult;
import com.bytedance.ttgame.rn.market.IFissionUrlListener;
import com.bytedance.ttgame.rn.market.INotifyListener;
import com.bytedance.ttgame.rn.market.IRelationShipListener;
import com.bytedance.ttgame.rn.model.NofitfyResponse;
import com.bytedance.ttgame.rn.model.Scene;
import com.bytedance.ttgame.rn.window.IRNKVListener;
import com.facebook.react.BaseReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.views.text.ReactFontManager;
import com.google.gson.Gson;

import g.ugg.internal.cw;
import g.ugg.internal.UggReactPackage;
import app.zalrolio.internal.BundleReporter;
import g.ugg.internal.gj;
import g.ugg.internal.BundlePathHelper;
import g.ugg.internal.UggExtraReactPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RNBaseInterface with all of its state in static fields, so the instance from
 * getInstance is only a handle and every caller shares the same flags and cache.
 */
public class RNBaseServiceModule implements RNBaseInterface {

    //是否是新版本
    public static boolean newVersion = true;

    private static final String LOG_TAG = "gumiho";

    /**
     * Host that marks a URL as a web page rather than an RN module; isWebUrl matches it against
     * the parsed host, and the appOpenMarketUrl callback compares its url to it to choose
     * onPageCreated over onWindowCreated.
     */
    private static final String WEB_HOST = "rnweb";

    /**
     * Holds the last ActivityNotify seen for each id; cacheAllTheData compares fresh results
     * against it to decide between reporting and polling again, then overwrites the entry for
     * every item that carries a notify.
     */
    private static Map<String, ActivityNotify> mCacheMap = Collections.synchronizedMap(new HashMap());

    /**
     * Gate for both prefetch helpers; init clears it when config.pre_fetch_off is true and
     * otherwise leaves it as it was.
     */
    private static boolean PREFETCH_DATA = true;

    /**
     * Set only at the very end of a successful init; volatile, so a thread that reads it as true
     * also sees mApplication and the other writes init made before it.
     */
    private volatile static boolean hasInit = false;
    /**
     * Guards subProcInit so its setup sequence runs once; it is set only after every call in that
     * sequence has returned.
     */
    private static boolean subProcInit = false;

    //Application
    private static Context mApplication;
    //单例对象
    private static RNBaseServiceModule sRNServiceModuleInstance = null;

    /**
     * Private so getInstance is the only way to get the object.
     */
    private RNBaseServiceModule() {

    }


    /**
     * Double-checked lazy creation: the outer null check skips the lock once the instance exists,
     * and the inner check stops two threads that both passed the outer check from each building an
     * instance.
     */
    public static RNBaseServiceModule getInstance() {
        if (sRNServiceModuleInstance == null) {
            synchronized (RNBaseServiceModule.class) {
                if (sRNServiceModuleInstance == null) {
                    sRNServiceModuleInstance = new RNBaseServiceModule();
                }
            }
        }
        return sRNServiceModuleInstance;
    }

    /**
     * A repeat call returns true at once. Otherwise it forces split asset mode and returns false
     * if RNUtil reports no RN support. It then applies the debug and config flags, parses the KV
     * data, fills BUNDLE_MODE from config only while it is -1, and starts bundle setup unless
     * config.loading_init is non-zero. It builds the package list and the image pipeline, and only
     * then sets hasInit.
     */
    @Override
    public boolean init(Context application, RnConfig config) {
        if (hasInit) {
            return true;
        }

        reportLog("rn_init", "begin");

        // Set before the support check, so it stays set even when init returns false.
        RNConfig.ASSET_SPLIT_MODE = true;
        // Returning false here leaves hasInit false, so every guarded method keeps failing, and a
        // later init call runs all of the steps again.
        if (!RNUtil.isSupportRN()) {
            RNLogUtil.reportLog("rn_init", "error", "not support");
            return false;
        }

        // Runs before anything reads USE_RELEASE_BUNDLE, which reportOpenUrl uses to decide
        // whether failures are reported.
        setDebug(application);

        RNMonitorUtil.reportSDKInit();

        BRNLogger.d(LOG_TAG, "rn init begin");

        // Stored before initBundlePackages runs below, because its pullKVConfig calls read
        // mApplication.
        mApplication = application;

        if (config != null) {
            this.newVersion = !config.old_version;
            PREFETCH_DATA = !config.pre_fetch_off;
        }

        // BUNDLE_MODE -1 is the value this class treats as no bundles yet: appOpenMarketUrl
        // refuses to open pages and instead starts a download while the value holds.
        BundlePullApi.parseKVData();
        // The config fills BUNDLE_MODE only while it is still unset at -1; a mode set earlier, as
        // subProcInit sets it to 2, is kept.
        if (RNConfig.BUNDLE_MODE == -1 && config != null) {
            RNConfig.BUNDLE_MODE = config.bundleMode;
            BRNLogger.d(LOG_TAG, "setup rnconfig" + RNConfig.BUNDLE_MODE);
        }


        // A loading_init of 0, or a null config, means bundles are set up right away; any other
        // value skips initBundlePackages here.
        int isLoadingInit = (config != null ? config.loading_init : 0);
        if (config != null) {
            BRNLogger.d(LOG_TAG, "setup rnconfig" + RNConfig.BUNDLE_MODE);
        }

        if (isLoadingInit == 0) {
            //如果初始化bundle
            initBundlePackages(null);
        }

        ArrayList<ReactPackage> packages = new ArrayList<>();
        // Added only when non-null, so the list never holds a null package.
        ReactPackage reactPackage = BRNReactManager.newInstance().getDefaultReactPackage();
        if (reactPackage != null) {
            packages.add(reactPackage);
        }

        packages.add(new UggReactPackage());
        packages.add(new UggExtraReactPackage());
        packages.add(new MainReactPackage());
        packages.add(new BRNReactPackage());

        // Initialised with BRNManager's application context rather than the application argument.
        ImagePipelineFactory.initialize(BRNManager.newInstance().getAppContext());

        // Any exception thrown before this line leaves hasInit false, so the guarded methods stay
        // closed.
        hasInit = true;

        RNLogUtil.reportLog("rn_init", "end");

        // On this path the earlier support check already passed, so the result matches that check
        // unless RNUtil's answer changed in between.
        return RNUtil.isSupportRN();
    }


    /**
     * 子进程初始化
     */
    public void subProcInit() {
        // Sub-process setup. It installs a BRNPackageManager and fixes bundle mode 2 before
        // calling init. It then pulls the KV config on the main looper without starting bundles,
        // and passes the server and role ids held by BRNManager to updateGameConfig. Once a full
        // run has finished, later calls return here at once.
        if (subProcInit) {
            return;
        }

        BRNReactManager.newInstance().setBRNReactManager(new BRNPackageManager());

        RnConfig config = new RnConfig();
        config.bundleMode = 2;
        config.pre_fetch_off = false;
        // Assigned directly so that init finds BUNDLE_MODE already set and keeps 2 instead of
        // taking its own -1 branch.
        RNConfig.BUNDLE_MODE = config.bundleMode;
        BRNLogger.d(LOG_TAG, "setup rnconfig" + RNConfig.BUNDLE_MODE);
        // Runs the full init with prefetch left on; if init already succeeded in this process, the
        // call just returns true.
        RNBaseServiceModule.getInstance().init(BRNManager.newInstance().getAppContext(), config);

        // Passes false because the KV callback should only prefetch; bundle setup was already
        // started by init, since this config's loading_init is 0.
        pullKVConfig(BRNManager.newInstance().getAppContext(), new Handler(Looper.getMainLooper()), false);

        GameInfo gameInfo = new GameInfo();
        gameInfo.serverId = BRNManager.newInstance().getServerId();
        gameInfo.roleId = BRNManager.newInstance().getRoleId();
        Log.d(LOG_TAG, "server_id: " + gameInfo.serverId);
        // updateGameConfig returns without changes when init failed, so the role data is applied
        // only after a successful init; that method does not read the activity argument.
        RNBaseServiceModule.getInstance().updateGameConfig(ActivityLifeCycleUtil.getCurrentActivity(), gameInfo);
        // Set last, so an exception in any step above lets the next call repeat the whole
        // sequence.
        subProcInit = true;
    }


    /**
     * Only a debuggable APK changes USE_RELEASE_BUNDLE: it becomes false when RNDebugUtil's debug
     * flag or debug file is present, and true otherwise. Any exception is swallowed so the check
     * cannot abort init.
     */
    private void setDebug(Context context) {
        try {
            boolean isDebugApk = RNDebugUtil.isApkDebugable(context);
            if (isDebugApk) {
                RNConfig.USE_RELEASE_BUNDLE = !RNDebugUtil.getRNDebug(context) && !RNDebugUtil.checkDebugFile(context);
                Log.d(LOG_TAG, "now gumiho sdk is debug mode");
            }
        } catch (Exception e) {

        }
    }

    public static boolean isNewVersion() {
        return newVersion;
    }

    /**
     * Schedules KV pulls on the main looper; the activity argument is not read. On the new path it
     * waits 200 ms, and pullKVConfig adds its own 1000 ms, so the KV request starts about 1.2 s
     * later and only prefetches. On the old path, while BUNDLE_MODE is -1, the KV callback starts
     * the bundles; otherwise bundles are checked now and the KV pull only prefetches.
     */
    @Override
    public void initBundlePackages(Activity activity) {
        RNServiceLogUtil.reportBegin("initBundlePackages", "");

        final Handler handler = new Handler(Looper.getMainLooper());
        BRNLogger.d(LOG_TAG, "initBundlePackages");

        if (newVersion) {
            //延迟200毫秒
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullKVConfig(mApplication, handler, false);
                }
            }, 200);
        } else {
            if (RNConfig.BUNDLE_MODE == -1) {
                //未下载bundle,拉取kv,在kv回调后下载
                pullKVConfig(mApplication, handler, true);
            } else {
                //去更新bundle
                initRNBundle(null);

                pullKVConfig(mApplication, handler, false);
            }
        }

        RNServiceLogUtil.reportEnd("initBundlePackages", "");
    }


    @Override
    public void getFissionUrl(IFissionUrlListener mListener) {
        BundlePullApi.getFissionUrl(mListener);
    }

    public boolean isInitFinished() {
        return hasInit;
    }


    /**
     * Answers the listener once with a URL or an empty string. Before init, or when id is empty,
     * the answer is empty; a null listener gets nothing. reportEnd is logged only when the lookup
     * ends without one of the early returns.
     */
    @Override
    public void fetchActivityUrlById(final String id, GumihoMarketListener listener) {
        RNServiceLogUtil.reportBegin("fetchActivityUrlById", id);

        if (!hasInit) {
            if (listener != null) {
                listener.onMarketListGet("");
            }
            return;
        }

        if (listener == null || TextUtils.isEmpty(id)) {
            if (listener != null) {
                listener.onMarketListGet("");
            }
            return;
        }

        // On the old path, a gecko table that is missing, empty, or holding only a "common" entry
        // means no activity bundles yet, so a bundle check starts and the caller gets an empty URL
        // for this call.
        if (!newVersion) {
            if (BundlePullApi.geckoBundles == null
                    || BundlePullApi.geckoBundles.size() == 0
                    || (BundlePullApi.geckoBundles.size() == 1 && BundlePullApi.geckoBundles.get("common") != null)) {
                initRNBundle(null);
                listener.onMarketListGet("");
            } else {
               // Linear scan of BundlePullApi.bundles that skips null entries and keys; the first
               // key equal to id that has a non-null value supplies the URL, for example id "a1"
               // returns the activityUrl stored under "a1".
               for (Map.Entry<String, Scene.MarketActivity> entry : BundlePullApi.bundles.entrySet()) {
                   if (entry == null ||entry.getKey() == null) {
                       continue;
                   }

                   if (entry.getKey().equals(id) && entry.getValue() != null) {
                       listener.onMarketListGet(entry.getValue().activityUrl);
                       return;
                   }
               }
               listener.onMarketListGet("");
            }
        } else {
            //新版本先读表
            if (BundlePullApi.isActivityEmpity()) {
                initRNBundle(null);
                listener.onMarketListGet("");
            } else {
                listener.onMarketListGet(BundlePullApi.getActivityUrlById(id));
            }
        }

        RNServiceLogUtil.reportEnd("fetchActivityUrlById", id);
    }

    /**
     * 初始化所有bundle
     */
    public void initRNBundle(BRNBundleListener listener) {
        // Passes the current newVersion flag to BRNBundleManager, so the bundle check follows the
        // same path as the lookups in this class.
        BRNBundleManager.checkupdate(newVersion, listener);
    }

    @Override
    public void gameHomeDidLoadWithRoleId(final Activity gameActivity, GameInfo gameInfo) {
        // gameInfo is dereferenced here, before the init check, so it must be non-null even when
        // init has not run.
        RNServiceLogUtil.reportBegin("gameHomeDidLoadWithRoleId",
                "roleid:" + gameInfo.getRoleid() + "&serverid:" + gameInfo.getServerId());
        if (!hasInit) {
            RNServiceLogUtil.reportError("gameHomeDidLoadWithRoleId",
                    "roleid:" + gameInfo.getRoleid() + "&serverid:" + gameInfo.getServerId(), "not init");
            return;
        }

        // Records the role in BRNManager's guest fields before the face check, the bundle work and
        // the list refresh below are started.
        BRNManager.GUEST_ROLE_ID = gameInfo.getRoleid();
        BRNManager.GUEST_SERVER_ID = gameInfo.getServerId();
        BRNManager.GUEST_ROLE_NAME = gameInfo.getRolename();

        // Home scene "home_show": the first activity with a non-empty URL is opened at once, with
        // no token, map or listener.
        openFaceCheck(gameActivity, "home_show", new GumihoMarketListener() {
            @Override
            public void onMarketListGet(String activityUrl) {
                appOpenMarketUrl(gameActivity, activityUrl, "", null, null);
            }
        });

        // The old path skips a second KV pull while one is in flight, according to isIsLoadingKV;
        // the pull it starts uses intBundle true, so the KV callback starts the bundles.
        if (RNConfig.BUNDLE_MODE == -1) {
            if (newVersion) {
                initRNBundle(null);
            } else if (!BundlePullApi.isIsLoadingKV()){
                //未下载bundle,拉取kv,在kv回调后下载
                final Handler handler = new Handler(Looper.getMainLooper());
                pullKVConfig(gameActivity.getApplication(), handler, true);
            }
        }

        // The list refresh is skipped while LoadingAcitveStatus is 1; any other value is reset to
        // 0 right before getActivityListV3 is called with no listener.
        if (newVersion && BundlePullApi.LoadingAcitveStatus != 1) {
            BundlePullApi.LoadingAcitveStatus = 0;
            BundlePullApi.getActivityListV3("", null);
        }

        // The private overload with true also sends each visible icon for icon_click to
        // UnityRegisterManager listeners as a show_icon message.
        notifyIconClickSceneDid(true);
        // Scene numbers used for prefetch in this class: 0 after a KV pull, 1 on home load or game
        // config update, and 2 right before a page opens with its URL.
        preFetchNetData(1, null);
        preFetchImage(1, null);

        RNServiceLogUtil.reportEnd("gameHomeDidLoadWithRoleId",
                "roleid:" + gameInfo.getRoleid() + "&serverid:" + gameInfo.getServerId());
    }

    /**
     * Answers from the stored KV table when the ReactKVConfig preferences hold success=true.
     * Otherwise it waits 1000 ms, fetches the KV config again, and then answers from the fresh
     * table or calls onfailed. Before init, a non-null callback gets onfailed; a null callback
     * just ends the call. activity must be non-null for the preferences read.
     */
    @Override
    public void queryConfigValueByKey(Activity activity, final String key, final GumihoConfigListener callback) {
        RNServiceLogUtil.reportBegin("queryConfigValueByKey", key);
        if (!hasInit) {
            RNServiceLogUtil.reportError("queryConfigValueByKey", key, "not init");
            if (callback != null) {
                callback.onfailed();
            }
            return;
        }

        if (callback == null) {
            RNServiceLogUtil.reportError("queryConfigValueByKey", key, "call back is null");
            return;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ReactKVConfig", Activity.MODE_PRIVATE);
        // The stored success flag defaults to false when it has never been written, so the first
        // query in a fresh install takes the delayed fetch path.
        boolean success = sharedPreferences.getBoolean("success", false);
        if (success) {
            callback.onsuccess(BundlePullApi.getCPConfigByKey(key));
        } else {
            //延迟1000毫秒查询
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BundlePullApi.getKVConfigWithCallback(new IRNKVListener() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                callback.onsuccess(BundlePullApi.getCPConfigByKey(key));
                            } else {
                                callback.onfailed();
                            }
                        }
                    });
                }
            }, 1000);
        }
        RNServiceLogUtil.reportEnd("queryConfigValueByKey", key);
    }

    /**
     * Icon-click notify query with olddata true, so the caller gets a single type, count and
     * custom object instead of the V3 list.
     */
    @Override
    public void queryActivityNotify(Activity activity, final GumihoConfigListener listener) {
        RNServiceLogUtil.reportBegin("queryActivityNotify", "");
        if (!hasInit) {
            if (listener != null) {
                listener.onfailed();
            }
            return;
        }
        queryNotify(activity, null, "icon_click", listener, true);
        RNServiceLogUtil.reportEnd("queryActivityNotify", "");
    }

    /**
     * Same face-check flow as the home load, but with the "war_end" scene; the first activity URL
     * found is opened with no token, map or listener.
     */
    @Override
    public void gameWarDidFinish(final Activity gameActivity) {

        RNServiceLogUtil.reportBegin("gameWarDidFinish", "");

        if (!hasInit) {
            RNServiceLogUtil.reportError("gameWarDidFinish", "", "not init");
            return;
        }

        openFaceCheck(gameActivity, "war_end", new GumihoMarketListener() {
            @Override
            public void onMarketListGet(String activityUrl) {
                appOpenMarketUrl(gameActivity, activityUrl, "", null, null);
            }
        });

        RNServiceLogUtil.reportEnd("gameWarDidFinish", "");
    }

    /**
     * Compared with gameHomeDidLoadWithRoleId, this also stores the server name but runs no face
     * check, bundle work or icon refresh; activity is not read and gameInfo must be non-null.
     */
    @Override
    public void updateGameConfig(Activity activity, GameInfo gameInfo) {
        RNServiceLogUtil.reportBegin("updateGameConfig",
                "roleid:" + gameInfo.getRoleid() + "&serverid:" + gameInfo.getServerId());
        if (!hasInit) {
            RNServiceLogUtil.reportError("updateGameConfig",
                    "roleid:" + gameInfo.getRoleid() + "&serverid:" + gameInfo.getServerId(), "not init");
            return;
        }
        BRNManager.GUEST_ROLE_ID = gameInfo.getRoleid();
        BRNManager.GUEST_ROLE_NAME = gameInfo.getRolename();
        BRNManager.GUEST_SERVER_ID = gameInfo.getServerId();
        BRNManager.GUEST_SERVER_NAME = gameInfo.getServername();

        // reportEnd is logged before the list refresh and prefetch start, so the logged span
        // covers only the field updates.
        RNServiceLogUtil.reportEnd("updateGameConfig",
                "roleid:" + gameInfo.getRoleid() + "&serverid:" + gameInfo.getServerId());

        if (newVersion && BundlePullApi.LoadingAcitveStatus != 1) {
            BundlePullApi.LoadingAcitveStatus = 0;
            BundlePullApi.getActivityListV3("", null);
        }

        preFetchNetData(1, null);
        preFetchImage(1, null);
    }

    /**
     * Does nothing when init turned prefetch off; otherwise it passes the scene number and page
     * URL straight to BRNPreFetchModule.
     */
    private void preFetchNetData(int scene, String marketUrl) {
        if (PREFETCH_DATA) {
            BRNPreFetchModule.preFetchData(scene, marketUrl);
        }
    }

    /**
     * Same gate and arguments as preFetchNetData, for images.
     */
    private void preFetchImage(int scene, String marketUrl) {
        if (PREFETCH_DATA) {
            BRNPreFetchModule.preFetchImage(scene, marketUrl);
        }
    }

    @Override
    public void invitationPreBind(Activity activity) {
        RNServiceLogUtil.reportBegin("invitationPreBind", "");
        if (!hasInit) {
            RNServiceLogUtil.reportError("invitationPreBind", "", "not init");
            return;
        }
        RNServiceLogUtil.reportEnd("invitationPreBind", "");
    }

    /**
     * Starts GReactNativeActivity with every extra from bundle copied into the intent; unlike most
     * methods here, it has no init check.
     */
    @Override
    public void openPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, GReactNativeActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Asks BundlePullApi which market activities apply to sceneId and passes only the first one
     * with a non-empty URL to listener. If none qualifies, or listener is null, the listener is
     * never called, so callers must not wait for an answer. Before init nothing happens.
     */
    @Override
    public void openFaceCheck(final Activity activity, final String sceneId, final GumihoMarketListener listener) {
        RNServiceLogUtil.reportBegin("openFaceCheck", "type:" + sceneId);
        if (!hasInit) {
            RNServiceLogUtil.reportError("openFaceCheck", "type:" + sceneId, "not init");
            return;
        }
        BundlePullApi.openFaceActivityCheck(sceneId, new IRelationShipListener() {
            @Override
            public void onRelationShipResult(List<Scene.MarketActivity> marketActivityList) {

                if (listener == null || marketActivityList == null || marketActivityList.size() <= 0) {
                    return;
                }

                // The break stops after the first hit; for example, a list of [null, empty URL, A,
                // B] delivers only A.
                for (Scene.MarketActivity marketActivity : marketActivityList) {
                    Map<String, String> map = new HashMap<>();
                    if (marketActivity == null || TextUtils.isEmpty(marketActivity.activityUrl)) {
                        continue;
                    } else {
                        listener.onMarketListGet(marketActivity.activityUrl);
                        break;
                    }
                }
            }
        }, newVersion);
        RNServiceLogUtil.reportEnd("openFaceCheck", "type:" + sceneId);
    }

    /**
     * Public trigger that sends the icon_click icons to UnityRegisterManager listeners again; it
     * returns quietly before init, and activity is not read.
     */
    @Override
    public void notifyIconClickSceneDid(Activity activity) {
        RNServiceLogUtil.reportBegin("notifyIconClickSceneDid", "");

        if (!hasInit) {
            return;
        }

        notifyIconClickSceneDid(true);
        RNServiceLogUtil.reportEnd("notifyIconClickSceneDid", "");
    }

    /**
     * Results reach only UnityRegisterManager listeners inside getSceneData; the empty listener
     * exists so the shared overload has something to call.
     */
    private void notifyIconClickSceneDid(boolean needNotifyUnity) {
        getSceneData("icon_click", needNotifyUnity, new GumihoDataListener() {
            @Override
            public void onSuccess(List<Map<String, String>> scenelist) {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * The public variant never notifies UnityRegisterManager listeners; reportEnd is logged before
     * the work starts, and on the new path that work finishes in a callback.
     */
    @Override
    public void getSceneData(Activity activity, String scene, GumihoDataListener listener) {
        RNServiceLogUtil.reportBegin("getSceneData", scene);
        if (!hasInit) {
            RNServiceLogUtil.reportError("getSceneData", scene, "not init");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        RNServiceLogUtil.reportEnd("getSceneData", scene);
        getSceneData(scene, false, listener);

    }

    /**
     * Builds the visible icon list for a scene. On the new path it first refreshes the V3 activity
     * list and builds inside that callback; on the old path it builds at once from the current
     * tables. A non-null listener gets onSuccess with a list that may be empty, and only a failed
     * V3 refresh gives onFailed.
     */
    private void getSceneData(final String scene, final boolean needNotifyUnity, final GumihoDataListener listener) {
        RNServiceLogUtil.reportBegin("getSceneData", "type:" + scene +"&notify:" + needNotifyUnity);

        if (newVersion) {
            BundlePullApi.getActivityListV3("", new IActivityListListener() {
                @Override
                public void onSuccess(Map activityMap) {
                    // The scene map is read again from BundlePullApi after the refresh instead of
                    // being taken from activityMap, so the filter works on the refreshed table.
                    Map<String, Scene.MarketActivity> sceneMap = getActivityList(scene);
                    List<Map<String,String>> list = getSceneData(scene, needNotifyUnity, sceneMap);
                    if (listener != null) {
                        listener.onSuccess(list);
                    }
                }

                @Override
                public void onFailed(String error) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        } else {
            Map<String, Scene.MarketActivity> sceneMap = getActivityList(scene);
            List<Map<String,String>> list = getSceneData(scene, needNotifyUnity, sceneMap);
            if (listener != null) {
                listener.onSuccess(list);
            }
        }
    }

    private Map<String, Scene.MarketActivity> getActivityList(String scene) {
        return BundlePullApi.getSceneByType(scene);
    }

    private List<Map<String,String>> getSceneData(String scene, boolean needNotifyUnity, Map<String, Scene.MarketActivity> sceneMap) {
        List<Map<String,String>> scenelist = new ArrayList<>();
        // Returns here before the reportEnd below, so an empty or null scene map leaves the begin
        // entry without an end entry.
        if (sceneMap == null || sceneMap.size() < 1) {
            return scenelist;
        }
        for (Scene.MarketActivity marketActivity : sceneMap.values()) {
            if (marketActivity == null) {
                continue;
            }
            Map<String, String> map = new HashMap<>();
            map.put("activityUrl", marketActivity.activityUrl);
            map.put("activityId", marketActivity.activityId);
            map.put("inGameId", marketActivity.inGameId);

            // The notice keys are added only when a notice exists, so consumers must treat type,
            // count and custom as optional.
            if (marketActivity.mMarketNotice != null) {
                map.put("type", marketActivity.mMarketNotice.type);
                map.put("count", marketActivity.mMarketNotice.count);
                map.put("custom", marketActivity.mMarketNotice.custom);
            }

            final String rtcModule = getRtcModule(marketActivity.activityUrl);
            boolean isWebUrl = isWebUrl(marketActivity.activityUrl);
            if ((TextUtils.isEmpty(rtcModule)
                    || (!marketActivity.always_show_icon && !RNUtil.jsFileExits(rtcModule)))
                    && !isWebUrl) {
                continue;
            }

            scenelist.add(map);

            // Each kept item is sent as its own show_icon message right after it is added, before
            // the next activity is checked.
            if (needNotifyUnity) {
                UnityRegisterManager.notifyUnityListener(UnityRegisterManager.produceMessage("show_icon", map));
            }

        }

        RNServiceLogUtil.reportEnd("getSceneData", "type:" + scene +"&notify:" + needNotifyUnity);

        return scenelist;
    }

    public static String getRtcModule(String activityUrl) {
        if (TextUtils.isEmpty(activityUrl)) return "";
        Uri srcUri = Uri.parse(activityUrl);

        String widgetName = "";
        if (srcUri.isHierarchical()) {
            Set<String> keys = srcUri.getQueryParameterNames();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) continue;
                if ("rctModule".equals(key)) {
                    String temp = srcUri.getQueryParameter(key);
                    if (temp != null) {
                        widgetName = temp;
                    }
                    break;
                }
            }
        }
        return widgetName;
    }

    private boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri srcUri = Uri.parse(url);
        return srcUri != null && srcUri.getHost() != null && srcUri.getHost().equals(WEB_HOST);
    }

    /**
     * Type-based query with olddata false, so on the new path the caller gets the full V3 list as
     * JSON; a non-null listener gets onfailed before init.
     */
    @Override
    public void queryActivityNotifyByType(Activity activity, String type, GumihoConfigListener listener) {
        RNServiceLogUtil.reportBegin("queryActivityNotifyByType", "type:" + type);
        if (!hasInit) {
            if (listener != null) {
                listener.onfailed();
            }
            return;
        }
        queryNotify(activity, null, type, listener, false);
        RNServiceLogUtil.reportEnd("queryActivityNotifyByType", "type:" + type);
    }

    /**
     * The URL is passed as the id argument with a null type, so the lookup is by activity rather
     * than by scene type.
     */
    @Override
    public void queryActivityNotifyById(Activity activity, String markerActivityUrl, GumihoConfigListener listener) {
        RNServiceLogUtil.reportBegin("queryActivityNotifyById", markerActivityUrl);
        if (!hasInit) {
            RNServiceLogUtil.reportError("queryActivityNotifyById", markerActivityUrl, "not init");
            if (listener != null) {
                listener.onfailed();
            }
            return;
        }
        queryNotify(activity, markerActivityUrl, null, listener, false);
        RNServiceLogUtil.reportEnd("queryActivityNotifyById", markerActivityUrl);
    }

    /**
     * Runs the lookup on the main looper, so begin and end are logged before any result arrives.
     * The old path returns the type and count of the first activity with a notice, a zero default
     * when none has one, and onfailed when the scene or its activity list is null. The new path
     * returns the Gson list when olddata is false; when it is true, it returns the first entry
     * that has a notify, or onfailed if none does.
     */
    private void queryNotify(final Activity activity, final String markerActivityUrl, final String type, final GumihoConfigListener callback, final boolean olddata) {
        RNServiceLogUtil.reportBegin("queryNotify", "id:" + markerActivityUrl + "&type:" + type);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!newVersion) {
                    BundlePullApi.getRedIconClickData(new IActivtyResult() {
                        @Override
                        public void onResult(Scene scene) {
                            if (callback == null) {
                                return;
                            }
                            if (scene != null) {
                                Map<String, String> map = new HashMap<>();
                                if (scene.activities == null) {
                                    callback.onfailed();
                                    return;
                                }
                                for (int i = 0; i < scene.activities.size(); i++) {
                                    Scene.MarketActivity activity = scene.activities.get(i);
                                    if (activity == null) {
                                        continue;
                                    }

                                    map.put("activityUrl", activity.activityUrl);

                                    if (activity.mMarketNotice != null) {
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("type", activity.mMarketNotice.type);
                                            json.put("count", activity.mMarketNotice.count);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Only the first activity with a notice is reported, and
                                        // its URL is not put into the JSON.
                                        callback.onsuccess(json.toString());
                                        return;
                                    }
                                }
                                // Reached when no activity has a notice: the default with type "0"
                                // and count "0" is reported as a success, not a failure.
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("activityUrl", "");
                                    json.put("type", "0");
                                    json.put("count", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.onsuccess(json.toString());
                            } else {
                                callback.onfailed();
                            }
                        }
                    }, type, markerActivityUrl);
                } else {
                    BundlePullApi.getNotifyListV3(type, markerActivityUrl, new INotifyListener() {
                        @Override
                        public void onSuccess(List<NofitfyResponse.NotifyData> notifyDataList) {
                            if (callback == null) {
                                return;
                            }
                            try {
                                List<NofitfyResponse.NotifyData> list = notifyDataList;
                                if (list == null) {
                                    list = new ArrayList<>();
                                }

                                // When olddata is false the whole list is returned even when it is
                                // empty; for example, a null list gives {"list":[]}.
                                if (!olddata) {
                                    Map<String, List<NofitfyResponse.NotifyData>> smap = new HashMap<>();
                                    smap.put("list", list);
                                    String result = new Gson().toJson(smap);
                                    callback.onsuccess(result);
                                    return;
                                } else {
                                    try {
                                        JSONObject json = new JSONObject();
                                        // Loops until the first entry whose notify is non-null;
                                        // its type, count and custom become the only reported
                                        // values.
                                        for (int i = 0; i < list.size(); i++) {
                                            NofitfyResponse.NotifyData data = list.get(i);
                                            if (data != null && data.notify != null) {
                                                json.put("type", data.notify.type);
                                                json.put("count", data.notify.count);
                                                json.put("custom", data.notify.custom);
                                                callback.onsuccess(json.toString());
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // Reached only when the olddata branch finds no entry with a notify,
                            // or when an exception was swallowed above; every success path returns
                            // before this line.
                            callback.onfailed();
                        }

                        @Override
                        public void onFailed(String error) {
                            if (callback != null) {
                                callback.onfailed();
                            }
                        }
                    });
                }
            }
        });

        RNServiceLogUtil.reportEnd("queryNotify", "id:" + markerActivityUrl + "&type:" + type);
    }

    /**
     * Reads the retry settings from the red-dot config and falls back to one attempt with no delay
     * when the config or a key is missing or not an Integer. If refresh_times loads but
     * refresh_interval fails, count keeps the loaded value and interval stays 0. activity is not
     * passed on.
     */
    private void queryActivityNotify(final Activity activity, final String markerActivityUrl, final String type, final GumihoNotifyListener notification) {
        int count = 1;
        int interval = 0;
        Map<String, Object> configValue = BundlePullApi.getReddotConfig();
        try {
            count = (int) configValue.get("refresh_times");
            interval = (int) configValue.get("refresh_interval");
        }catch (Exception e){

        }
        queryActivityNotify(markerActivityUrl, type, notification, count, interval);

    }

    /**
     * Decides whether fresh notify data differs from what was last seen. A new id, a different
     * count or type, or custom text that appears, disappears or changes sets flag; once set, later
     * items skip the comparison. Every item with a non-null notify is still written to mCacheMap.
     * With no change and attempts left, it polls again after interval ms; otherwise the listener
     * gets the whole list. A null or empty list ends with no callback.
     */
    private void cacheAllTheData(List<ActivityNotify> activityNotifyList, final String markerActivityUrl, final String type,
                                 final GumihoNotifyListener notification, final int count, final int interval) {
        if (activityNotifyList != null && activityNotifyList.size() > 0) {
            boolean flag = false;
            for (ActivityNotify notifyData : activityNotifyList) {
                if (notifyData.notify == null) {
                    continue;
                }

                if (!flag) {
                    if (mCacheMap.containsKey(notifyData.id)) { // 更新数据
                        ActivityNotify cacheData = mCacheMap.get(notifyData.id);
                        if (cacheData != null && cacheData.notify != null) {
                            if (cacheData.notify.count != notifyData.notify.count
                                    || cacheData.notify.type != notifyData.notify.type) {
                                // 发生变化：
                                flag = true;
                            }

                            if (!TextUtils.isEmpty(notifyData.notify.custom)
                                    && TextUtils.isEmpty(cacheData.notify.custom)) {
                                // 自定义数据从空变成非空，算一次更新
                                flag = true;
                            }

                            if (!TextUtils.isEmpty(notifyData.notify.custom)
                                    && !TextUtils.isEmpty(cacheData.notify.custom)
                                    && !notifyData.notify.custom.equals(cacheData.notify.custom)) {
                                // 自定义数据非空，但是有更新不一致的，算一次更新
                                flag = true;
                            }

                            if (TextUtils.isEmpty(notifyData.notify.custom)
                                    && !TextUtils.isEmpty(cacheData.notify.custom)) {
                                // 自定义数据从非空变成空，算一次更新
                                flag = true;
                            }
                        }
                    } else { // 新的数据
                        flag = true;
                    }
                }

                mCacheMap.put(notifyData.id, notifyData);
            }

            // 第几次，刷新多少次
            final int fCount = count - 1;
            if (!flag && fCount > 0) {
                if (!flag) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryActivityNotify(markerActivityUrl, type, notification, fCount, interval);
                        }
                    }, interval);
                }
                return;
            }


            // A null listener returns here only after mCacheMap has been updated, so a later query
            // compares against this result.
            if (notification == null) {
                return;
            }
            notification.onSuccess(activityNotifyList);
        }
    }

    /**
     * A failed or unusable result retries at once with count - 1 and gives onFailed once count is
     * 0 or less; only the unchanged-data retry in cacheAllTheData waits interval ms. For example,
     * count 1 with a failing request makes two attempts, with count 1 and then 0, before onFailed.
     */
    private void queryActivityNotify(final String markerActivityUrl, final String type, final GumihoNotifyListener notification, final int count, final int interval) {
        if (!newVersion) {
            BundlePullApi.getRedIconClickData(new IActivtyResult() {
                @Override
                public void onResult(Scene scene) {
                    // On the old path a null listener ends the query here, before anything is
                    // cached or retried.
                    if (notification == null) {
                        return;
                    }
                    if (scene != null) {
                        if (scene.activities == null) {
                            if (count <= 0) {
                                // 需要回调空数据
                                notification.onFailed();
                            } else {
                                queryActivityNotify(markerActivityUrl, type, notification, count - 1, interval);
                            }
                            return;
                        }
                        for (int i = 0; i < scene.activities.size(); i++) {

                            Scene.MarketActivity activity = scene.activities.get(i);
                            if (activity == null) {
                                continue;
                            }

                            List<ActivityNotify> activityNotifyList = new ArrayList<>();
                            if (activity.mMarketNotice != null) {

                                ActivityNotify notify = new ActivityNotify();
                                // On the old path the activity URL is the cache key, and the
                                // string count and type are turned into ints so that
                                // cacheAllTheData can compare them as numbers.
                                notify.id = activity.activityUrl;
                                // revert string to int
                                notify.notify.count = NumberUtil.safeConvert(activity.mMarketNotice.count);
                                // revert string to int
                                notify.notify.type = NumberUtil.safeConvert(activity.mMarketNotice.type);
                                activityNotifyList.add(notify);

                                cacheAllTheData(activityNotifyList, markerActivityUrl, type, notification, count, interval);
                                return;
                            }
                        }

                        // No activity had a notice: a single default ActivityNotify stands for
                        // nothing to show and goes through the same change check.
                        List<ActivityNotify> activityNotifyList = new ArrayList<>();
                        activityNotifyList.add(new ActivityNotify());
                        cacheAllTheData(activityNotifyList, markerActivityUrl, type, notification, count, interval);
                    } else {
                        if (count <= 0) {
                            // 需要回调空数据
                            notification.onFailed();
                        } else {
                            queryActivityNotify(markerActivityUrl, type, notification, count - 1, interval);
                        }
                    }
                }
            }, type, markerActivityUrl);
        } else {
            BundlePullApi.getNotifyListV3(type, markerActivityUrl, new INotifyListener() {
                @Override
                public void onSuccess(List<NofitfyResponse.NotifyData> notifyDataList) {

                    List<NofitfyResponse.NotifyData> list = notifyDataList;
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    try {
                        List<ActivityNotify> activityNotifyList = new ArrayList<>();
                        // A null entry or a null data.notify throws inside this loop; the catch
                        // below handles it like a failed request, retrying or failing by count.
                        for (NofitfyResponse.NotifyData data : list) {

                            ActivityNotify notify = new ActivityNotify();
                            notify.notify.count = NumberUtil.safeConvert(data.notify.count);
                            notify.notify.type = NumberUtil.safeConvert(data.notify.type);
                            notify.notify.custom = data.notify.custom;
                            notify.id = data.id;
                            activityNotifyList.add(notify);
                        }

                        cacheAllTheData(activityNotifyList, markerActivityUrl, type, notification, count, interval);
                    } catch (Exception e) {
                        if (count <= 0) {
                            // 需要回调空数据
                            if (notification != null) {
                                notification.onFailed();
                            }
                        } else {
                            queryActivityNotify(markerActivityUrl, type, notification, count - 1, interval);
                        }
                    }
                }

                @Override
                public void onFailed(String error) {
                    if (count <= 0) {
                        // 需要回调空数据
                        if (notification != null) {
                            notification.onFailed();
                        }
                    } else {
                        queryActivityNotify(markerActivityUrl, type, notification, count - 1, interval);
                    }

                }
            });


        }
    }

    /**
     * Listeners added here receive the show_icon messages built in getSceneData; no init check is
     * done.
     */
    @Override
    public void registerRNUnityNotificationListener(IUnityNotificationListener listener) {
        RNServiceLogUtil.reportBegin("registerRNUnityNotificationListener", "");
        UnityRegisterManager.addOnUnityRegisterUpdateListener(listener);
        RNServiceLogUtil.reportEnd("registerRNUnityNotificationListener", "");
    }

    @Override
    public void copyCommonBundle(Context context) {
        //将assets中的公共bundle包copy到RN目录
        RNUtil.copyFileFromAssets(context, "rn_bundle.zip", RNConfig.sRNPath);
    }

    /**
     * Unlike openFaceCheck, this returns every activity with a non-empty URL, each as a map of
     * activityId, activityUrl, inGameId and sence_id. A null or empty lookup result still answers
     * with one all-empty entry carrying sceneId, but a non-empty list whose entries are all
     * filtered out answers with an empty list. Before init the listener is never called.
     */
    @Override
    public void openFaceVerify(Activity activity, final String sceneId, final GumihoActivityListener listener) {
        RNServiceLogUtil.reportBegin("openFaceVerify", sceneId);
        if (!hasInit) {
            RNServiceLogUtil.reportError("openFaceVerify", sceneId, "not init");
            return;
        }
        BundlePullApi.openFaceActivityCheck(sceneId, new IRelationShipListener() {
            @Override
            public void onRelationShipResult(List<Scene.MarketActivity> marketActivityList) {
                if (listener == null) {
                    return;
                }
                if (marketActivityList != null && marketActivityList.size() > 0) {
                    List<Map<String, String>> list = new ArrayList<>();
                    for (Scene.MarketActivity marketActivity : marketActivityList) {
                        Map<String, String> map = new HashMap<>();
                        if (marketActivity == null || TextUtils.isEmpty(marketActivity.activityUrl)) {
                            continue;
                        } else {
                            map.put("activityId", marketActivity.activityId);
                            map.put("activityUrl", marketActivity.activityUrl);
                            map.put("inGameId", marketActivity.inGameId);
                            // Consumers must read the scene under this exact key, spelled
                            // sence_id, in both branches.
                            map.put("sence_id", sceneId);
                            list.add(map);
                        }
                    }

                    listener.onMarketListGet(list);

                } else {
                    List<Map<String, String>> list = new ArrayList<>();
                    Map<String, String> map = new HashMap<>();
                    map.put("activityId", "");
                    map.put("activityUrl", "");
                    map.put("inGameId", "");
                    map.put("sence_id", sceneId);
                    list.add(map);

                    listener.onMarketListGet(list);
                }
            }
        }, newVersion);
        RNServiceLogUtil.reportEnd("openFaceVerify", sceneId);
    }


    /**
     * Scene-type query that uses the retrying, change-detecting path; a non-null listener gets
     * onFailed before init.
     */
    @Override
    public void queryActivityNotifyByType(Activity activity, String scene, final GumihoNotifyListener listener) {
        if (!hasInit) {
            RNServiceLogUtil.reportError("queryActivityNotifyById", scene, "not init");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        queryActivityNotify(activity, null, scene, listener);
    }

    /**
     * Id-based query on the same retrying path; the id is sent as the activity URL argument with a
     * null type.
     */
    @Override
    public void queryActivityNotifyById(Activity activity, String id, GumihoNotifyListener listener) {
        if (!hasInit) {
            RNServiceLogUtil.reportError("queryActivityNotifyById", id, "not init");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        queryActivityNotify(activity, id, null, listener);
    }

    /**
     * Both window toggles delegate directly to BRNWindowManager without an init check, unlike
     * closeRNWindow.
     */
    @Override
    public void hideRNWindow(Activity activity, String inGameId, BRNWindowManager.IOperationWindowListener listener) {
        BRNWindowManager.hide(activity, inGameId, listener);
    }

    @Override
    public void showRNWindow(Activity activity, String inGameId, BRNWindowManager.IOperationWindowListener listener) {
        BRNWindowManager.show(activity, inGameId, listener);
    }

    /**
     * Returns true as soon as the close is posted to the UI thread; the real outcome arrives later
     * through listener.onWindowClosed. Before init it reports false both ways.
     */
    @Override
    public boolean closeRNWindow(final Activity activity, final String inGameID, final GumihoWindowListener listener) {
        if (!hasInit) {
            RNServiceLogUtil.reportError("openFaceVerify", inGameID, "not init");
            if (listener != null) {
                listener.onWindowClosed(false);
            }
            return false;
        }

        RNServiceLogUtil.reportBegin("closeRNWindow", inGameID);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BRNWindowManager.closeWindow(activity, inGameID, new BRNWindowManager.IOperationWindowListener() {
                    @Override
                    public void onOperationResult(boolean success) {
                        if (listener != null) {
                            listener.onWindowClosed(success);
                        }
                    }
                });
            }
        });
        RNServiceLogUtil.reportEnd("closeRNWindow", inGameID);
        return true;
    }

    /**
     * When an IPC sender is registered and ProcessUtils does not report an independent process,
     * the event goes over IPC with no init check, and any Throwable is only logged. Otherwise it
     * needs init and is delivered in-process through BRNWindowManager.
     */
    @Override
    public void sendEventToRN(Activity activity, String eventName, String data, String inGameID) {
        if(BaseReactActivity.ipcSendMsgBp != null && !ProcessUtils.isIndependentProcess()) {
            try {
                BaseReactActivity.ipcSendMsgBp.sendMsgToRN(inGameID, eventName, data);
            } catch (Throwable throwable) {
                Log.d(LOG_TAG, "send event to rn fail: " + throwable.getMessage());
            }
        }else{
            RNServiceLogUtil.reportBegin("sendEventToRN", "eventName:" + eventName + "&params:" + data + "&token:" + inGameID);
            if (!hasInit) {
                RNServiceLogUtil.reportError("sendEventToRN", "eventName:" + eventName + "&params:" + data + "&token:" + inGameID, "not init");
                return;
            }
            BRNWindowManager.sendEventToRN(eventName, data, inGameID);
            RNServiceLogUtil.reportEnd("sendEventToRN", "eventName:" + eventName + "&params:" + data + "&token:" + inGameID);
        }
    }

    /**
     * Opens an RN page or window for a URL and returns whether the start succeeded. An empty URL
     * falls back to a lookup by token as the inGameID. While BUNDLE_MODE is -1 nothing opens:
     * bundle fetching starts and the call fails with code 1001. Otherwise it prefetches for scene
     * 2 and returns the result of startRNPage. Every false return also calls listener.onFailed
     * when a listener is given.
     */
    @Override
    public boolean appOpenMarketUrl(final Activity activity, String marketUrl, String token, final Map<String, ?> map, final GumihoPageListener listener) {
        RNServiceLogUtil.reportBegin("appOpenMarketUrl", "url:" + marketUrl + "&inGameId:" + token);
        long startTime = System.currentTimeMillis();
        // The start time is taken on entry, before any checks, and reaches startRNPage through
        // timeMap.
        Map<String, Object> timeMap = new HashMap<>();
        timeMap.put("startTime", startTime);
        if (!hasInit) {
            RNServiceLogUtil.reportError("appOpenMarketUrl",
                    "url:" + marketUrl + "&inGameId:" + token, "not init");
            reportOpenUrl(marketUrl, 9999, "RN not init");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }

        if (TextUtils.isEmpty(marketUrl)) {
            // Both the URL and the token are empty, so there is nothing to look up; the failure is
            // reported with code 1004.
            if (TextUtils.isEmpty(token)) {
                Bundle bundle = new Bundle();
                bundle.putString("inGameID", token);
                BRNManager.newInstance().handleError(new ParamsException("url is empty"), bundle);
                reportOpenUrl(marketUrl, 1004, "url is empty");
                if (listener != null) {
                    listener.onFailed();
                }
                return false;
            } else {
                // Token lookup: for example, an empty url with token "g1" opens whatever URL
                // BundlePullApi maps to "g1", or fails with 1004 when there is none.
                marketUrl = BundlePullApi.getActivityUrlByInGameID(token);
                if (TextUtils.isEmpty(marketUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("inGameID", token);
                    BRNManager.newInstance().handleError(new ParamsException("url&inGameID is empty"), bundle);
                    reportOpenUrl(marketUrl, 1004, "url is empty");
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return false;
                }
            }
        }

        if (RNConfig.BUNDLE_MODE == -1) {
            RNServiceLogUtil.reportError("appOpenMarketUrl",
                    "url:" + marketUrl + "&inGameId:" + token, "kv is pulling");
            // On the old path a KV pull is started unless one is already loading, and its callback
            // fetches the bundles; the new path checks the bundles directly. Either way this call
            // still fails, and a later call may succeed.
            if (!newVersion) {
                //当bundle未下载时下载zip包
                //未下载bundle,拉取kv,在kv回调后下载
                if (!BundlePullApi.isIsLoadingKV()) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    pullKVConfig(activity.getApplication(), handler, true);
                }
            } else {
                BRNBundleManager.checkupdate(newVersion, null);
            }

            Bundle bundle = new Bundle();
            bundle.putString("inGameID", token);
            BRNManager.newInstance().handleError(new BundleNotExistException(), bundle);
            reportOpenUrl(marketUrl, 1001, "RN is pull");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        } else {
            // reportEnd is logged only on this path; the not-initialised and bundle-missing
            // failures log an error instead.
            RNServiceLogUtil.reportEnd("appOpenMarketUrl",
                    "url:" + marketUrl + "&inGameId:" + token);
            // 是否进行图片预加载
            preFetchNetData(2, marketUrl);
            preFetchImage(2, marketUrl);
            BRNManager.newInstance().logSceneStart(null);

            return BRNBundleManager.startRNPage(activity, marketUrl, new BRNWindowCallback() {
                @Override
                public void onSuccess(String url) {
                    if (listener != null) {
                        // A callback url equal to WEB_HOST is treated as a web page and mapped to
                        // onPageCreated; any other value is passed on as the created window's URL.
                        if (WEB_HOST.equals(url)) {
                            listener.onPageCreated();
                        } else {
                            listener.onWindowCreated(url);
                        }
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }, token, timeMap, map);
        }
    }

    @Override
    public List<IBRNWindow> getOpenWindowList() {
        return BRNWindowManager.getOpenWindowList();
    }

    @Override
    public void popAllWindow(Activity activity) {
        BRNWindowManager.popAll(activity);
    }

    /**
     * Waits 1000 ms on the handler's thread and then fetches the KV config. Whether or not the
     * fetch succeeds, the callback starts the bundles when intBundle is true and prefetches for
     * scene 0. A null handler makes the call a no-op, and context is not read.
     */
    private void pullKVConfig(Context context, Handler h, final boolean intBundle) {
        if (h == null) {
            return;
        }

        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                BundlePullApi.getKVConfigWithCallback(new IRNKVListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (intBundle) {
                            initRNBundle(null);
                        }
                        RNBaseServiceModule.getInstance().preFetchNetData(0, null);
                        RNBaseServiceModule.getInstance().preFetchImage(0, null);
                    }
                });
            }
        }, 1000);
    }

    /**
     * 上报Open URL错误日志
     *
     * @param marketUrl
     * @param code
     * @param msg
     */
    private static void reportOpenUrl(String marketUrl, int code, String msg) {
        // Failures are reported only when release bundles are in use, so a debuggable APK whose
        // setDebug turned USE_RELEASE_BUNDLE off skips the report.
        if (!RNConfig.USE_RELEASE_BUNDLE) {
            return;
        }
        BundleReporter.reportOpenUrlFailed(marketUrl, "", "0.0", "0", 0, code, msg);
    }

    /**
     * 上报日志
     *
     * @param eventName
     * @param status
     */
    private static void reportLog(String eventName, String status) {
        // Only the status object reaches reportMonitor; the other two JSON arguments are sent as
        // fresh empty objects.
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put("status", status);
        } catch (JSONException e) {
        }
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("extra", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BRNManager.newInstance().reportMonitor(eventName, statusJson, new JSONObject(), new JSONObject());
    }


    /**
     * Works only in the sandbox. It builds the access_verification_tool page URL by putting
     * BRNManager's app id into the scheme, then tries to open it up to three times, 2000 ms apart
     * on the main looper, and stops after the first success. Outside the sandbox it only logs, and
     * any exception is swallowed.
     */
    public void showTestPage(final Activity activity) {
        boolean isSanbox = BRNManager.newInstance().isSanbox();
        try {
            if (isSanbox) {
                final String tempUrl = "snssdk{$appid}://rnpage?rctModule=access_verification_tool&rctModuleName=access_verification_tool&rctModuleParams=%7B%22window%22%3A3%7D";
                // For example, app id 123 turns the template's scheme into snssdk123 while the
                // rest of the URL stays as written.
                String url = tempUrl.replace("{$appid}", BRNManager.newInstance().getAppID());
                BRNManager.newInstance().getLogger().d("ReactEnginBaseService", url);
                gj.a();

                List<String> list = new ArrayList<>();
                list.add("access_verification_tool");
                gj.a();
                gj.b(list);
                boolean result = RNBaseServiceModule.getInstance().appOpenMarketUrl(activity, url, null, null, null);
                // A false result, such as BUNDLE_MODE still -1 while bundles download, schedules
                // the second attempt; appOpenMarketUrl has already started the download by then.
                if (!result) {
                    // 这里是三次，防止三次异常，如果需要更多次，改这里的数字即可
                    BRNManager.newInstance().getLogger().d("ReactEnginBaseService", "package is not exist");
                    final Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BRNManager.newInstance().getLogger().d("ReactEnginBaseService", "open error,try once more");
                            boolean resultInner = RNBaseServiceModule.getInstance().appOpenMarketUrl(activity, url, null, null, null);
                            if (!resultInner) {
                                BRNManager.newInstance().getLogger().d("ReactEnginBaseService", "open error try third time");
                                // The third and last attempt; its result is not checked, and no
                                // further retry is scheduled.
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RNBaseServiceModule.getInstance().appOpenMarketUrl(activity, url, null, null, null);
                                    }
                                }, 2000);
                            } else {
                                BRNManager.newInstance().getLogger().d("ReactEnginBaseService", "open success");
                            }

                        }
                    }, 2000);
                }

            } else {
                BRNManager.newInstance().getLogger().d("ReactEnginBaseService", "此功能只能是在沙箱环境使用，线上环境不可使用");
            }
        } catch (Exception e) {
        }
    }
}
