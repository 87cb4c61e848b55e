/*
 * Shared static configuration for loading React Native bundles: constant keys and modes, mutable
 * global flags, and cached base paths from BundlePathHelper. getModulePath resolves a module by
 * trying a debug copy first, then the load directory, then a cw.b lookup. setPrelodPackage and
 * setCommonPackage fill the preload list and the common package name, which decide whether perload
 * preloads the common bundle or a full package. Each of these methods reads and writes static
 * fields.
 */
package com.bytedance.react.framework;

import android.text.TextUtils;

import com.bytedance.react.framework.core.BRNLoaderManager;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.BRNPreloadFullPack;

import g.ugg.internal.cw;
import g.ugg.internal.BundlePathHelper;

import java.io.File;
import java.util.ArrayList;

public class RNConfig {
    public static final String RN_ASSET_COMMON_PATH = "common";

    public static final String RN_ASSET_PATH = "react";
    public static final String RN_BUNDLE_ZIP_FILE_NAME = "rn_bundle.zip";
    public static final String RN_VERSION_FILE_NAME = "rn.version";

    public static final String RN_DIR_NAME = "bundles";
    /**
     * FULLPACK_MODE_ASSET, SPLIT_MODE_ASSET, FULLPACK_MODE_FILE and SPLIT_MODE_FILE take the
     * values 0 to 3 that BUNDLE_MODE is compared against in perload.
     */
    public static final int FULLPACK_MODE_ASSET = 0;
    public static final int MODE_NOT_FOUND = 0;
    public static final int MODE_DATA = 1;
    public static final int MODE_ASSET = 2;

    public static final int SPLIT_MODE_ASSET = 1;
    public static final int FULLPACK_MODE_FILE = 2;
    public static final int SPLIT_MODE_FILE = 3;

    public static final String MODULE_INDEX = ".bundle";
    public static final String GUMIHO_VERSION = "gumiho_version";
    public static final String RN_NEED_HIDE = "RN_NEED_HIDE";
    public static final String IS_SIMULATOR = "isRnModel";
    public static final String BUNDLE_NAME = "bundleName";
    public static final String RN_PAGE_START_TIME = "rnPageStartTime";
    public static final String RN_SCENE_TYPE = "rnSceneType";
    public static final String DEBUG_RN_BUNDLE_DIR_NAME = "debugBundles";
    public static final String RN_URL = "rnUrl";
    public static final String FRORM_WHERE = "fromWhere";
    public static final String MODULE_NAME = "moduleName";
    public static final String MODULE_VERSION = "moduleVersion";
    public static final String PARAM_BUNDLE = "ParamBundle";
    public static final String COMMON_BUNDLE = "commonBundle";
    public static final String COMMON_INFO = "commonInfo";
    public static final String WINDOW_ID = "windowId";
    public static final String INGAMEID = "inGameID";
    public static final String COMMON_INDEX = "common.bundle";
    public static final String JS_MAIN_MODULE_NAME = "index";
    public static final String ORIENTATION_KEY = "screenOrientation";
    public static final String RN_COMPONENT = "rctModule";
    public static final String RN_COMPONENT_MODULE = "rctModuleName";
    public static final String RN_COMPONENT_PARAMS = "rctModuleParams";
    public static final String RN_COMPONENT_FALLBACK_H5 = "fallbackurl";
    public static final String RN_COMPONENT_DEGRADE = "degrade";

    /**
     * Starts at -1, which matches none of the values perload checks, so perload preloads nothing
     * until this is set.
     */
    public static int BUNDLE_MODE = -1;
    public static boolean ASSET_SPLIT_MODE = false;
    public static String RN_BUNDLE_DIR_NAME = null;
    /**
     * Defaults to the common index and path constants; setCommonPackage overwrites
     * RN_FILE_COMMON_PATH with the package name.
     */
    public static String COMMON_FILE_INDEX = COMMON_INDEX;
    public static String RN_FILE_COMMON_PATH = RN_ASSET_COMMON_PATH;
    public static String RN_FILE_COMMON_MODULE = "";
    public static boolean USE_RELEASE_BUNDLE = true;
    /**
     * setPrelodPackage sets these two flags, leaving exactly one true after a non-empty list.
     */
    public static boolean PRELAOD_FULL_PACKAGE = false;
    public static boolean PRELAOD_COMMON = false;
    public static boolean WEAK_REFER = false;

    /**
     * Appended by getRnPath, so a base path "/data/rn" becomes "/data/rn-load".
     */
    private static String RN_LOAD_DIR_SUFFIX = "-load";

    public static final long UPDATE_CHECK_RANGE = 1000;

    private static final ArrayList<String> PRRELOAD_PACKAGE = new ArrayList<>();

    /**
     * Does nothing unless PRELAOD_FULL_PACKAGE is already true; null or empty names are skipped,
     * and duplicates are added again.
     */
    public static final void addFullPreloadPackage(String packageName) {
        if (!PRELAOD_FULL_PACKAGE) {
            return;
        }
        if (!TextUtils.isEmpty(packageName)) {
            PRRELOAD_PACKAGE.add(packageName);
        }
    }

    /**
     * Empty means no common package; setPrelodPackage and perload then take the full-package
     * branch.
     */
    private static String commonPackage = "";

    public static String sRNPath;

    public static String sGeckoRNPath;

    /**
     * Cached after the first non-empty value; it is fetched again while it is null or empty.
     */
    public static String getGeckoRnPath() {
        if (TextUtils.isEmpty(sGeckoRNPath)) {
            sGeckoRNPath = BundlePathHelper.getBasePath();
        }
        return sGeckoRNPath;
    }

    /**
     * Cached like the Gecko path, with the load suffix appended to the same base path.
     */
    public static String getRnPath() {
        if (TextUtils.isEmpty(sRNPath)) {
            sRNPath = BundlePathHelper.getBasePath() + RN_LOAD_DIR_SUFFIX;
        }
        return sRNPath;
    }

    /**
     * getLoadPath and getModulePath call BundlePathHelper.getBundleDirName directly instead of
     * using this cached value.
     */
    public static String getRnBundleDirName() {
        if (TextUtils.isEmpty(RN_BUNDLE_DIR_NAME)) {
            RN_BUNDLE_DIR_NAME = BundlePathHelper.getBundleDirName();
        }
        return RN_BUNDLE_DIR_NAME;
    }

    /**
     * Returns the shared list itself, so changes made by the caller affect later preload checks.
     */
    public static ArrayList<String> getFullPreloadPackage() {
        return PRRELOAD_PACKAGE;
    }

    public static boolean isPreloadPackage(String packageName) {
        if (PRRELOAD_PACKAGE.contains(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty name is ignored, so this cannot clear an existing common package.
     */
    public static void setCommonPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            commonPackage = packageName;
            RNConfig.RN_FILE_COMMON_PATH = packageName;
        }
    }

    public enum BundleSource {
        ASSET,
        FILE
    }

    /**
     * Looks for <app files dir>/bundles/debugs/<moduleName> and returns null if it does not exist,
     * so getModulePath falls through to the next location.
     */
    public static String getDebugPath(String moduleName) {
        File debugFile = new File(BRNManager.newInstance().getApplication().getFilesDir(), RNConfig.RN_DIR_NAME + File.separator + "debugs" + File.separator + moduleName);
        if (debugFile.exists()) {
            return debugFile.getPath();
        }
        return null;
    }

    /**
     * Builds <rn path>/<bundle dir name>/<moduleName> without checking that it exists.
     */
    public static String getLoadPath(String moduleName) {
        return getRnPath() + File.separator + BundlePathHelper.getBundleDirName() + File.separator + moduleName;
    }

    public static String getModulePath(String moduleName) {
        String debugPath = getDebugPath(moduleName);
        if(!TextUtils.isEmpty(debugPath)) {
            return debugPath;
        }

        String loadPath = getLoadPath(moduleName);
        // When the load path is missing on disk, uses whatever cw.b returns for the base path,
        // bundle directory name and module name; a null result becomes an empty string below.
        if (TextUtils.isEmpty(loadPath) || !new File(loadPath).exists()) {
            loadPath = cw.b(
                    new File(BundlePathHelper.getBasePath()),
                    BundlePathHelper.getBundleDirName(), moduleName
            );
        }
        return loadPath == null ? "" : loadPath;
    }

    /**
     * A null list is ignored. A non-empty list replaces the contents and sets the flags. For
     * example, with commonPackage "common", the list ["common", "shop"] sets PRELAOD_COMMON true
     * and PRELAOD_FULL_PACKAGE false. An empty list clears the contents but leaves both flags as
     * they were.
     */
    public static void setPrelodPackage(ArrayList<String> preloadPackage) {
        if (preloadPackage != null) {
            PRRELOAD_PACKAGE.clear();
            PRRELOAD_PACKAGE.addAll(preloadPackage);

            if (PRRELOAD_PACKAGE.size() > 0) {
                if (!TextUtils.isEmpty(commonPackage)) {
                    if (PRRELOAD_PACKAGE.contains(commonPackage)) {
                        PRELAOD_COMMON = true;
                        PRELAOD_FULL_PACKAGE = false;
                    } else {
                        PRELAOD_COMMON = false;
                        PRELAOD_FULL_PACKAGE = true;
                    }
                } else {
                    PRELAOD_COMMON = false;
                    PRELAOD_FULL_PACKAGE = true;
                }
            }
        }
    }

    /**
     * 更新预加载业务包
     *
     * @param packageName 业务包名
     */
    public static void perload(String packageName) {
        // Acts only for a non-empty name that is in the preload list. The common package is
        // preloaded only when PRELAOD_COMMON is set and BUNDLE_MODE is 3. Any other package is
        // preloaded as a full pack only when no common package is set, PRELAOD_FULL_PACKAGE is
        // true and BUNDLE_MODE is 1 or 2.
        if (PRRELOAD_PACKAGE != null && PRRELOAD_PACKAGE.size() > 0) {
            if (!TextUtils.isEmpty(packageName)) {
                if (PRRELOAD_PACKAGE.contains(packageName)) {
                    if (packageName.equals(commonPackage)) {
                        if (PRELAOD_COMMON && BUNDLE_MODE == RNConfig.SPLIT_MODE_FILE) {
                            BRNLoaderManager.preloadCommon(BRNManager.newInstance().getApplication(), SPLIT_MODE_ASSET, true);
                        }
                    } else {
                        if (TextUtils.isEmpty(commonPackage) && PRELAOD_FULL_PACKAGE) {
                            if (BUNDLE_MODE == 1 || BUNDLE_MODE == 2) {
                                BRNPreloadFullPack.newInstance().preloadReact(packageName, BRNManager.newInstance().getApplication(), true);
                            }
                        }
                    }
                }
            }
        }
    }
}
