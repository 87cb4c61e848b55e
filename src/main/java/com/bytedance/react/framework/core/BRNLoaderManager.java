package com.bytedance.react.framework.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.react.framework.RNConfig;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Finds bundles (assets: react/&lt;module&gt;/&lt;file&gt;.bundle; downloads: RNConfig's module
 * path) and builds the ReactInstanceManagers that run them: a full pack per page, or a shared
 * common bundle that business bundles are loaded into.
 */
public class BRNLoaderManager {
    private static final String TAG = "BRNLoaderManager";

    public static class PreloadBundle {
        public ReactInstanceManager instanceManager;
        public BRNExceptionHandler exceptionHandler;
        public boolean mLand;
        /** The common info the common bundle was loaded with (commonVersion, min/maxVersion). */
        public Bundle bundleInfo;

        public PreloadBundle(ReactInstanceManager instanceManager, BRNExceptionHandler exceptionHandler, boolean mLand) {
            this.instanceManager = instanceManager;
            this.exceptionHandler = exceptionHandler;
            this.mLand = mLand;
        }
    }

    /** Preloaded common instances by mode (0 assets, 1 files). */
    private static final HashMap<Integer, PreloadBundle> sPreloadCommon = new HashMap<>();

    static String assetBundlePath(String module, String fileName) {
        return RNConfig.RN_ASSET_PATH + File.separator + module + File.separator + fileName + RNConfig.MODULE_INDEX;
    }

    private static boolean assetExists(Context context, String path) {
        try {
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean checkAssetBundleExist(Activity activity, String module, String moduleName, String fileName) {
        return activity != null && assetExists(activity, assetBundlePath(module, fileName));
    }

    public static boolean checkAssetBundleVersionExist(Context context, String module) {
        return context != null && assetExists(context, RNConfig.RN_ASSET_PATH + File.separator + module + File.separator + "bundle.json");
    }

    public static boolean checkNativeBundleExist(String module, String moduleName, String fileName) {
        return new File(RNConfig.getModulePath(module), fileName + RNConfig.MODULE_INDEX).exists();
    }

    public static boolean checkNativeBundleNotEmpty(String module, String moduleName, String fileName) {
        return new File(RNConfig.getModulePath(module), fileName + RNConfig.MODULE_INDEX).length() > 0;
    }

    private static ReactInstanceManagerBuilder builder(Application application, BRNExceptionHandler handler) {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(application)
                .setJSMainModulePath(RNConfig.JS_MAIN_MODULE_NAME)
                .addPackage(new MainReactPackage())
                .addPackage(new BRNReactPackage())
                .setUseDeveloperSupport(BRNManager.newInstance().isDebug())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
        if (BRNReactManager.newInstance().getDefaultReactPackage() != null) {
            builder.addPackage(BRNReactManager.newInstance().getDefaultReactPackage());
        }
        if (RNConfig.USE_RELEASE_BUNDLE) {
            builder.setJSExceptionHandler(handler);
        }
        return builder;
    }

    private static BRNExceptionHandler handler(String module) {
        HashMap<String, String> info = new HashMap<>();
        info.put("moduleName", module);
        info.put("appName", module);
        return new BRNExceptionHandler(info);
    }

    /**
     * The page's own instance running its full bundle: from assets when the module ships there,
     * else from the downloaded copy. Null when neither exists.
     */
    public static PreloadBundle loadFullpack(Activity activity, String module, String moduleName, String fileName, boolean land) {
        BRNExceptionHandler handler = handler(module);
        ReactInstanceManagerBuilder builder = builder(activity.getApplication(), handler);
        String bundle = assetBundlePath(module, fileName);
        if (assetExists(activity, bundle)) {
            builder.setBundleAssetName(bundle);
        } else if (checkNativeBundleNotEmpty(module, moduleName, fileName)) {
            bundle = new File(RNConfig.getModulePath(module), fileName + RNConfig.MODULE_INDEX).getPath();
            builder.setJSBundleFile(bundle);
        } else {
            return null;
        }
        BRNLogger.i(TAG, "module " + moduleName + " runs bundle " + bundle);
        ReactInstanceManager manager = builder.build();
        manager.createReactContextInBackground();
        return new PreloadBundle(manager, handler, land);
    }

    /**
     * Builds an instance that runs the common bundle (mode 0: assets, 1: files) and reports it
     * to the callback once its context is ready.
     */
    public static PreloadBundle loadCommon(Application application, int mode, final ReactInitialCallback callback, String splitName, Bundle commonInfo, boolean land) {
        BRNExceptionHandler handler = handler(RNConfig.RN_FILE_COMMON_PATH);
        ReactInstanceManagerBuilder builder = builder(application, handler);
        if (mode == 0) {
            String assetPath = assetBundlePath(RNConfig.RN_ASSET_COMMON_PATH, RNConfig.RN_ASSET_COMMON_PATH);
            if (!assetExists(application, assetPath)) {
                if (callback != null) {
                    callback.onfailed();
                }
                return null;
            }
            builder.setBundleAssetName(assetPath);
        } else {
            File common = new File(RNConfig.getModulePath(RNConfig.RN_FILE_COMMON_MODULE), RNConfig.COMMON_FILE_INDEX);
            if (!common.exists()) {
                if (callback != null) {
                    callback.onfailed();
                }
                return null;
            }
            builder.setJSBundleFile(common.getPath());
        }
        final ReactInstanceManager manager = builder.build();
        if (callback != null) {
            manager.addReactInstanceEventListener(new ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    manager.removeReactInstanceEventListener(this);
                    callback.onInitialized(manager);
                }
            });
        }
        manager.createReactContextInBackground();
        PreloadBundle bundle = new PreloadBundle(manager, handler, land);
        bundle.bundleInfo = commonInfo;
        return bundle;
    }

    public static synchronized void preloadCommon(Application application, int mode, boolean land) {
        PreloadBundle old = sPreloadCommon.get(mode);
        if (old != null && old.instanceManager != null && old.mLand == land) {
            return;
        }
        PreloadBundle bundle = loadCommon(application, mode, null, null, null, land);
        if (bundle != null) {
            // the instance preloaded for the other orientation is replaced, and nothing else holds it
            PreloadBundle replaced = sPreloadCommon.put(mode, bundle);
            if (replaced != null && replaced.instanceManager != null) {
                replaced.instanceManager.destroy();
            }
        }
    }

    /**
     * Hands the preloaded common instance over once; the next page gets a new one. One preloaded
     * for the other orientation is destroyed, as nothing else holds it.
     */
    public static synchronized PreloadBundle getPreloadCommon(Application application, int mode, boolean land) {
        PreloadBundle bundle = sPreloadCommon.remove(mode);
        if (bundle != null && bundle.mLand != land) {
            if (bundle.instanceManager != null) {
                bundle.instanceManager.destroy();
            }
            return null;
        }
        return bundle;
    }

    /** Runs the business bundle in an instance whose common bundle is loaded. */
    public static boolean loadBusiness(ReactInstanceManager manager, String module, String moduleName, String fileName, Bundle commonInfo, Activity activity) {
        return loadScript(manager == null ? null : manager.getCurrentReactContext(), module, fileName);
    }

    /** Runs a module's bundle (from assets, else the download) in a started React context. */
    public static boolean loadScript(ReactContext context, String module, String fileName) {
        if (context == null || context.getCatalystInstance() == null) {
            return false;
        }
        CatalystInstance catalyst = context.getCatalystInstance();
        String assetPath = assetBundlePath(module, fileName);
        if (assetExists(context, assetPath)) {
            catalyst.loadScriptFromAssets(context.getAssets(), "assets://" + assetPath, false);
            return true;
        }
        File file = new File(RNConfig.getModulePath(module), fileName + RNConfig.MODULE_INDEX);
        if (!file.exists()) {
            return false;
        }
        catalyst.loadScriptFromFile(file.getPath(), file.getPath(), false);
        return true;
    }
}
