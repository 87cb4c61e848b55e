/*
 * Holds process-wide state for the bridge: the debug and sandbox flags and a one-time
 * initialization guard, kept behind a lazily created singleton. init sets up the bridge and
 * installs the caller's ExtendCallbackImp. It also routes bridge logging into logcat, but only
 * while the sandbox flag is on. getApplication reaches the Application by reflection when no
 * Activity is at hand.
 */
package com.weltara.sdk.gsdk.gumiho2;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.bytedance.gumiho.bridge.GumihoBridgeManager;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.ttgame.module.rn.ExtendCallbackImp;

/**
 * GumihoSDK Manager
 *
 */
public final class GumihoManager {
    private static final String TAG = "GumihoManager";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile GumihoManager sInstance;

    private boolean mIsDebug = false;
    private boolean mIsSandbox = false;

    /**
     * Set only after every bridge setup call in init returns, so a throwing setup leaves it false
     * and the next init call retries.
     */
    private boolean mIsInited = false;

    private GumihoManager() {

    }

    public static GumihoManager getInstance() {
        if (null == sInstance) {
            synchronized (GumihoManager.class) {
                if (null == sInstance) {
                    sInstance = new GumihoManager();
                }
            }
        }

        return sInstance;
    }

    public void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public void setSandbox(boolean isSandbox) {
        mIsSandbox = isSandbox;
    }

    public boolean isSandbox() {
        return mIsSandbox;
    }

    /**
     * Once a run succeeds, later calls return at once, and any ExtendCallbackImp passed to them is
     * ignored.
     */
    public void init(Activity activity, ExtendCallbackImp extendCallbackImp) {
        if (mIsInited) {
            if (mIsSandbox) {
                Log.w(TAG, "init, has been initialized");
            }

            return;
        }

        try {
            GumihoBridgeManager.getInstance().initBridge();
            BRNManager.newInstance().setExtendCallBack(extendCallbackImp);
            // 本地调试日志相关 - start - 如果需要在控制台查看日志需要添加这段代码.
            BRNManager.newInstance().setLogger(new BRNManager.LoggerHelper() {
                @Override
                public void e(String tag, String msg) {
                    if (mIsSandbox) {
                        Log.e(TAG, "init, tag: " + tag + ", message: " + msg);
                    }
                }

                @Override
                public void d(String tag, String msg) {
                    if (mIsSandbox) {
                        Log.d(TAG, "init, tag: " + tag + ", message: " + msg);
                    }
                }

                @Override
                public void i(String tag, String msg) {
                    if (mIsSandbox) {
                        Log.i(TAG, "init, tag: " + tag + ", message: " + msg);
                    }
                }
            });

            mIsInited = true;
        } catch (Throwable e) {
            if (mIsSandbox) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Gets the application object through the current ActivityThread.
     *
     * @return The application object.
     */
    public static Application getApplication() {
        Application application = null;

        try {
            // currentActivityThread is static, hence invoke(null), and its result supplies
            // getApplication. Any failure is logged regardless of the sandbox flag and yields
            // null.
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object currentAtObj = atClass.getMethod("currentActivityThread").invoke(null);
            application = (Application) atClass.getMethod("getApplication").invoke(currentAtObj);
        } catch (Throwable e) {
            Log.e(TAG, "getApplication, Throwable: " + e.toString());
        }

        return application;
    }
}
