/*
 * Supplies one process-wide IGamePlugin. The first call tries each candidate class in order and
 * keeps the first one that instantiates, falling back to an OverseaPlugin; later calls return the
 * cached object.
 */
package com.privotix.unityplugin;

import android.util.Log;

import java.lang.reflect.Constructor;

/**
 * 通过反射加载渠道插件实现，未找到则回退到 OverseaPlugin。
 */
public class GamePluginLoader {

    private static final String TAG = "GamePluginLoader";

    // 渠道插件候选类名，按优先级排列
    private static final String[] PLUGIN_CANDIDATES = {
        "com.privotix.unityplugin.MobaGameCNPlugin",
        "com.privotix.unityplugin.MobaGameQKPlugin",
    };

    /**
     * volatile makes the double-checked locking in get publish a fully constructed instance to
     * other threads.
     */
    private static volatile IGamePlugin sInstance;

    public static IGamePlugin get() {
        if (sInstance == null) {
            synchronized (GamePluginLoader.class) {
                if (sInstance == null) {
                    sInstance = load();
                }
            }
        }

        // sInstance cannot be null here, because load always returns an object.
        if(AppInfo.isDebugMode()){
            Log.d(TAG, "get, instance: " + sInstance.getClass().getSimpleName());
        }

        return sInstance;
    }

    private static IGamePlugin load() {
        // 逐个尝试加载渠道插件
        for (String className : PLUGIN_CANDIDATES) {
            IGamePlugin plugin = tryLoad(className);
            if (plugin != null) {
                if (AppInfo.isDebugMode())
                    Log.d(TAG, "Loaded channel plugin: " + className);

                return plugin;
            }
        }

        // 回退到海外版
        if (AppInfo.isDebugMode())
            Log.d(TAG, "No channel plugin found, using OverseaPlugin");
        return new OverseaPlugin();
    }

    private static IGamePlugin tryLoad(String className) {
        try {
            // A class that lacks a no-arg constructor, throws while being constructed, or does not
            // implement IGamePlugin is logged and skipped like an absent one, so the next
            // candidate is tried.
            Class<?> clazz = Class.forName(className);
            Constructor<?> ctor = clazz.getDeclaredConstructor();
            return (IGamePlugin) ctor.newInstance();
        } catch (ClassNotFoundException ignored) {
            // 渠道插件未集成，属于正常情况
        } catch (Throwable t) {
            if (AppInfo.isDebugMode())
                Log.e(TAG, "Failed to instantiate " + className + ": " + t);
        }
        return null;
    }
}
