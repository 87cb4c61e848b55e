/*
 * Process-wide singleton that checks for Unity's BasicUnityConfig class and, when it is present,
 * uses reflection to put a FeatureConfig into the static s_config field of Unity's SDKReporter.
 * That FeatureConfig is backed by this manager's key lookup. init must run first; before it or
 * after onDestroy the static accessors return false or null. Lookups try AdvancedSwitch, then a
 * per-instance cache, then UnityPlayerPrefs, consuming each source value once.
 */
package com.privotix.unityplugin.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.AdvancedSwitch;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.UnityPlayerPrefs;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UnityFeatureMgr {

    private static final String TAG = "UnityFeatureMgr";

    private boolean mIsIUnityConfigExist = false;
    private Map<String, Object> mConfMaps = new HashMap<>();
    private Activity mActivity;

    private static UnityFeatureMgr sMgr = null;

    private UnityFeatureMgr() {
    }

    /**
     * Repeat calls are ignored, so the first activity passed is the one kept for preference
     * access.
     */
    public static void init(Activity activity) {
        if (sMgr != null) {
            return;
        }

        sMgr = new UnityFeatureMgr();
        sMgr.create(activity);
    }

    public static void onUnityPlayerCreate(UnityPlayer player) {
        if (sMgr == null) {
            return;
        }
        sMgr.unityPlayerCreate(player);
    }

    public static void onDestroy() {
        if (sMgr == null) {
            return;
        }
        sMgr.destroy();
        sMgr = null;
    }

    public static boolean isIUnityConfigExist() {
        if (sMgr == null) {
            return false;
        }
        return sMgr.mIsIUnityConfigExist;
    }

    /**
     * Uses the same provider FeatureConfig receives, so calling it also consumes switch and
     * preference values.
     */
    public static Object getUnityConfig(String key) {
        if (sMgr == null) {
            return null;
        }
        return sMgr.unityConfigProvider.getValue(key);
    }

    public void create(Activity activity) {
        mActivity = activity;
        try {
            setConfig();
        } catch (Throwable th) {
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "create, Exception:" + th);
            }
        }
    }

    private void setConfig() {
        try {
            // Only this presence check sets the flag, which stays true even if the injection below
            // fails.
            Class.forName("com.unity3d.player.BasicUnityConfig");
            mIsIUnityConfigExist = true;
        } catch (Throwable th) {
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "setConfig, Exception:" + th.toString());
            }
        }

        if (!mIsIUnityConfigExist) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.unity3d.player.SDKReporter");
            Field field = clazz.getDeclaredField("s_config");
            field.setAccessible(true);

            // unityConfigProvider is already set here because instance field initializers run in
            // the constructor, before init calls create.
            clazz = Class.forName("com.privotix.unityplugin.unity.FeatureConfig");
            Constructor<?> cc = clazz.getDeclaredConstructor(IUnityConfigProvider.class);
            Object obj = cc.newInstance(unityConfigProvider);

            // The null receiver means s_config is expected to be a static field; set throws
            // otherwise.
            field.set(null, obj);

            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "setConfig, successfully");
            }
        } catch (Throwable th) {
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "setConfig, Exception:" + th.toString());
            }
        }
    }

    public void destroy() {
    }

    public void unityPlayerCreate(UnityPlayer player) {
    }

    private final IUnityConfigProvider unityConfigProvider = new IUnityConfigProvider() {

        @Override
        public Object getValue(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // These two keys read switch 1, then remove it with the flag true, and return the
            // value without caching it.
            if ("checkInputMgr".equals(key) || "unity_checkInputMgr".equals(key)) {
                int configInputMgr = AdvancedSwitch.get(1);
                AdvancedSwitch.remove(1, true);
                return configInputMgr;
            }

            // A non-null result is taken as [switch id, value]; the switch is removed with false
            // and its value returned uncached.
            Integer[] v = AdvancedSwitch.get(key);
            if (v != null) {
                int switchId = v[0];
                int switchValue = v[1];
                AdvancedSwitch.remove(switchId, false);
                return switchValue;
            }

            Object obj = null;
            // Values read from preferences are cached here, so each preference is read only once
            // per manager.
            if (mConfMaps.containsKey(key)) {
                obj = mConfMaps.get(key);
                return obj;
            }

            try {
                // This key is read as an int with default 0 even when absent, so it is always
                // cached; other keys are read as strings only when present. Either way the
                // preference is removed after reading, leaving the cache as the only copy.
                if ("Disable_Persistent_Surface".equals(key)) {
                    obj = UnityPlayerPrefs.getInt(mActivity, key, 0);
                    UnityPlayerPrefs.remove(mActivity, key);
                    mConfMaps.put(key, obj);
                } else if (UnityPlayerPrefs.contains(mActivity, key)) {
                    obj = UnityPlayerPrefs.getString(mActivity, key, "");
                    UnityPlayerPrefs.remove(mActivity, key);
                    mConfMaps.put(key, obj);
                }

                if (AppInfo.isDebugMode()) {
                    Log.d(TAG, String.format("conf provider, %s=%s", key, obj));
                }
            } catch (Throwable th) {
                if (AppInfo.isDebugMode()) {
                    Log.d(TAG, String.format("conf provider, %s, Exception:%s", key, th));
                }
            }

            // A key found nowhere returns null without caching, so later calls check preferences
            // again.
            return obj;
        }
    };
}
