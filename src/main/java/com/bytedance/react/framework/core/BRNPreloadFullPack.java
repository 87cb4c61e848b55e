/*
 * Keeps React Native instance managers that were started ahead of time, one per module name, so a
 * screen can take one that is already loading instead of building its own. preloadReact resolves
 * the module's bundle file, builds a manager with a fixed set of packages, starts loading its
 * context in the background and stores it with its exception handler and mLand flag.
 * getInstanceManager removes the stored entry and hands it out only if the flag matches, the
 * context and catalyst instance exist, the bundle file is still on disk and no JS exception was
 * recorded. Otherwise it destroys the manager and returns null. removeModule tears an entry down
 * on request.
 */
package com.bytedance.react.framework.core;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.RNConfig;
import com.bytedance.react.framework.RNUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import app.zalrolio.internal.BundleInfoLoader;
import g.ugg.internal.UggExtraReactPackage;
import g.ugg.internal.UggReactPackage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BRNPreloadFullPack {

    /**
     * Shared instance, created on the first newInstance call.
     */
    private static BRNPreloadFullPack mJDReactPreloadInstanceManager;

    /**
     * Keyed by module name. preloadReact adds entries, and getInstanceManager removes every entry
     * it finds, so each preloaded manager is handed out at most once.
     */
    private static ConcurrentHashMap<String, BRNLoaderManager.PreloadBundle> reactPreloadModules = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, WeakReference<BRNLoaderManager.PreloadBundle>> weakReactPreloadModules = new ConcurrentHashMap<>();
    /**
     * Names of modules whose manager is being built. preloadReact reports success for them without
     * starting a second build.
     */
    private static List<String> TEMP_LIST = Collections.synchronizedList(new ArrayList<String>());

    public static BRNPreloadFullPack newInstance() {
        if (mJDReactPreloadInstanceManager == null) {
            mJDReactPreloadInstanceManager = new BRNPreloadFullPack();
        }
        return mJDReactPreloadInstanceManager;
    }


    /**
     * Returns true if a manager with the same mLand is already stored or being built, or once a
     * new one has been started. Returns false for a null application, an empty module name, a
     * module RNConfig does not list for preloading, or an empty module path.
     */
    public boolean preloadReact(String module, Application application, boolean mLand) {
        if (application == null) {
            return false;
        }

        if (TextUtils.isEmpty(module)) {
            return false;
        }

        // Bundle info is expected to hold a "modules" map keyed by module name, whose entry gives
        // "fileName". If any level is missing, the module name itself is used as the file name.
        HashMap<String, Object> info = RNUtil.getBundleInfo(application, module);
        HashMap<String, Object> moduleInfos = null;
        if (info != null) {
            moduleInfos = (HashMap<String, Object>) info.get("modules");
        }
        HashMap<String, Object> detailInfo = null;
        if (moduleInfos != null) {
            detailInfo = (HashMap<String, Object>) moduleInfos.get(module);
        }

        String bundleName = module;
        if (detailInfo != null) {
            bundleName = (String) detailInfo.get("fileName");
        }

        // A stored entry with a different mLand is destroyed and dropped so a fresh one is built
        // below. A matching entry means there is nothing to do.
        if (reactPreloadModules.containsKey(module)) {
            BRNLoaderManager.PreloadBundle bundle = reactPreloadModules.get(module);
            if (bundle != null && bundle.mLand != mLand) {

                ReactInstanceManager mInstanceManager = bundle.instanceManager;
                if (mInstanceManager != null) {
                    mInstanceManager.destroy();
                }
                bundle.instanceManager = null;
                reactPreloadModules.remove(module);
            } else {
                return true;
            }
        }

        if (!RNConfig.isPreloadPackage(module)) {
            return false;
        }
        // An empty path gives no place to read the bundle from, so nothing is preloaded.
        String bundlePath = RNConfig.getModulePath(module);
        if (TextUtils.isEmpty(bundlePath)) {
            return false;
        }

        // For example, path "/data/rn/home" with fileName "main" gives
        // "/data/rn/home/main.bundle". Without a "fileName" entry it gives
        // "/data/rn/home/home.bundle".
        String bundle = bundlePath + File.separator + bundleName + ".bundle";
        if (TextUtils.isEmpty(bundle)) {
            return false;
        } else {
            // A second call for a module whose build is still in progress returns true instead of
            // building a duplicate.
            if (TEMP_LIST.contains(module)) {
                return true;
            }
            //加载过程中，禁止同样的module重复加载
            TEMP_LIST.add(module);

            // Every preloaded instance gets these four packages, including BRNReactPackage with
            // its native modules and view managers.
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setJSBundleFile(bundle)
                    .setJSMainModulePath("index")
                    .addPackage(new UggReactPackage())
                    .addPackage(new UggExtraReactPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new BRNReactPackage());

            // An extra default package from BRNReactManager is added only when one is configured.
            if (BRNReactManager.newInstance().getDefaultReactPackage() != null) {
                builder.addPackage(BRNReactManager.newInstance().getDefaultReactPackage());
            }

            // These values go to BRNExceptionHandler. The version falls back to "0.0" if loading
            // the bundle info throws.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("moduleName", module);
            map.put("appName", module);
            String moduleVersion = "0.0";
            try {
                moduleVersion = BundleInfoLoader.loadBundleInfo(application.getApplicationContext(), module, false).version;
            } catch (Exception e) {
            }
            map.put("moduleVersion", moduleVersion);
            BRNExceptionHandler exceptionHandler = new BRNExceptionHandler(map);

            // The handler is attached to the builder only for release bundles, but it is always
            // stored in the PreloadBundle, and getInstanceManager reads its mHashHappend flag.
            if (RNConfig.USE_RELEASE_BUNDLE) {
                builder.setJSExceptionHandler(exceptionHandler);
            }

            // Developer support follows BRNManager's debug setting. The lifecycle starts at
            // BEFORE_RESUME because no activity is attached while preloading.
            ReactInstanceManager manager =
                    builder
                            .setUseDeveloperSupport(BRNManager.newInstance().isDebug())
                            .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                            .build();

            // Loading runs in the background and this method returns before the context exists.
            // That is why getInstanceManager checks getCurrentReactContext before reusing the
            // manager.
            manager.createReactContextInBackground();

            BRNLoaderManager.PreloadBundle pBundle = new BRNLoaderManager.PreloadBundle(manager, exceptionHandler, mLand);
            reactPreloadModules.put(module, pBundle);

            //加载完毕，归0
            TEMP_LIST.remove(module);
            return true;
        }
    }

    /**
     * Does nothing if the module has no entry. Otherwise onHostDestroy runs before destroy to end
     * the manager's host lifecycle first.
     */
    public static void removeModule(String module) {
        if (reactPreloadModules.containsKey(module)) {
            BRNLoaderManager.PreloadBundle bundle = reactPreloadModules.remove(module);
            if (bundle != null) {
                ReactInstanceManager instanceManager = bundle.instanceManager;
                if (instanceManager != null) {
                    instanceManager.onHostDestroy();
                    instanceManager.destroy();
                }
            }
        }
    }

    /**
     * Returns a ready PreloadBundle or null. Any entry found is removed from the map on every
     * path, so the caller owns what it gets, and a null result means the caller must build its own
     * instance.
     */
    public BRNLoaderManager.PreloadBundle getInstanceManager(String name, boolean mLand) {
        BRNLoaderManager.PreloadBundle bundle = reactPreloadModules.get(name);
        if (bundle != null) {
            // The stored manager was built for the other mLand value, or it is already gone. It is
            // released rather than reused.
            if (bundle.instanceManager == null || bundle.mLand != mLand) {
                Log.e("BRNPreloadFullPack", "means land mode error" + "land:" + mLand + " " + bundle.mLand);
                ReactInstanceManager instanceManager = bundle.instanceManager;
                if (instanceManager != null) {
                    Log.e("BRNPreloadFullPack", "means land mode error, release it");
                    instanceManager.destroy();
                }
                bundle.instanceManager = null;
                reactPreloadModules.remove(name);
                return null;
            }
            // The entry is removed before the checks below so a failed manager cannot be handed
            // out on a later call.
            reactPreloadModules.remove(name);

            // 预加载的实例只有在上下文可用且本地bundle文件存在时才可复用
            boolean isLoadMainBundleError = bundle.instanceManager == null;
            if (bundle.instanceManager != null) {
                ReactContext mReactContext = bundle.instanceManager.getCurrentReactContext();
                // A null context means background loading has not finished or has failed. Both
                // cases count as a load error.
                if (mReactContext == null) {
                    isLoadMainBundleError = true;
                } else {
                    CatalystInstance catalystInstance = mReactContext.getCatalystInstance();
                    if (catalystInstance == null) {
                        isLoadMainBundleError = true;
                    } else {
                        // The source URL is taken as the bundle file path. If that file has been
                        // deleted since preloading, the instance is rejected.
                        String baseUrl = catalystInstance.getSourceURL();
                        if (!TextUtils.isEmpty(baseUrl)) {
                            if (!new File(baseUrl).exists()) {
                                isLoadMainBundleError = true;
                                Log.e("BRNPreloadFullPack", "file path not exist");
                            }
                        } else {
                            isLoadMainBundleError = true;
                        }
                    }
                }
            }

            // Reused only if no JS exception was flagged on the stored handler and no load error
            // was found. Otherwise the manager is destroyed here, since it is already out of the
            // map.
            if (!bundle.exceptionHandler.mHashHappend && !isLoadMainBundleError) {
                return bundle;
            } else {

                Log.e("BRNPreloadFullPack", "exception happened now");

                if (bundle.instanceManager != null) {
                    Log.e("BRNPreloadFullPack", "load error, release it");
                    bundle.instanceManager.destroy();
                }
                return null;
            }
        }
        return null;
    }

}
