/*
 * Connects a game activity to the BelneBex client from HyperBoostUnit and relays results to a
 * Unity GameObject. init stores the GameObject name and two method names in static fields, fetches
 * the client and adds connection listeners. On success the client and a notifier callback are
 * registered and Unity gets "true"; on failure it gets the error message. Later notifier messages
 * go to the temperature method. The other public methods pass their arguments straight to the
 * client and return its result, logging it while isDebug is set.
 */
package com.oppo.BelneBex;

import android.app.Activity;
import android.util.Log;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;
import com.oplus.ocs.hyperboost.HyperBoostCallback;
import com.oplus.ocs.hyperboost.HyperBoostUnit;
import com.oplus.ocs.hyperboost.HyperBoostUnitClient;
import com.unity3d.player.UnityPlayer;

/**
 * Singleton bridge that forwards BelneBex client calls and the service's notifications to Unity
 * through UnitySendMessage.
 */
public class BelneBexImpl {

    /**
     * Static and read only when a listener or the callback fires, so a later init call redirects
     * every message, including those from earlier registrations.
     */
    private static  String mGameObjectName;
    private static  String mTemperatureFunctionName;
    private static  String minitFunctionName;

    private String TAG = "BelneBexImpl";
    /**
     * volatile so a thread that sees a non-null instance in getInstance also sees it fully
     * constructed.
     */
    private static volatile BelneBexImpl sInstance;
    public boolean isDebug = true;

    public static BelneBexImpl getInstance() {
        if (sInstance == null) {
            synchronized(BelneBexImpl.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (sInstance == null) {
                    sInstance = new BelneBexImpl();
                }
            }
        }
        return sInstance;
    }


    /**
     * Stays null until init runs, and every action method below dereferences it, so init must be
     * called first.
     */
    private HyperBoostUnitClient belneBexUnit = null;

    public void init(final Activity activity, String gameObjectName,String initFunctionName, String temperatureFunctionName) {
        if (isDebug) Log.d(TAG," ,init gameObjectName:" + gameObjectName + " ,mVAPTFunctionName:" + initFunctionName );
        mGameObjectName = gameObjectName;
        minitFunctionName = initFunctionName;
        mTemperatureFunctionName = temperatureFunctionName;
        belneBexUnit = HyperBoostUnit.getBelneBexClient(activity);// 初始化

        // On connection, the client is registered before the notifier, and only then is Unity told
        // "true".
        HyperBoostUnit.getBelneBexClient(activity).addOnConnectionSucceedListener(new OnConnectionSucceedListener() {
            @Override
            public void onConnectionSucceed() {
                HyperBoostUnit.getBelneBexClient(activity).registerClient();
                HyperBoostUnit.getBelneBexClient(activity).registerNotifier(mBelneBexCallBack);
                UnityPlayer.UnitySendMessage(mGameObjectName, minitFunctionName, String.valueOf(true));
            }
        });

        HyperBoostUnit.getBelneBexClient(activity).addOnConnectionFailedListener(new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // The failure path reports to the same init method as success, so the Unity side
                // tells the outcomes apart by whether the string is "true" or error text.
                UnityPlayer.UnitySendMessage(mGameObjectName, minitFunctionName, connectionResult.getErrorMessage());
            }
        });
    }

    /**
     * Forwards each device message unchanged to the temperature method on the stored GameObject.
     */
    private final HyperBoostCallback mBelneBexCallBack = message -> {
        if (isDebug) Log.d(TAG, "receive ret from device: " + message);
        UnityPlayer.UnitySendMessage(mGameObjectName, mTemperatureFunctionName, message);

    };

    /**
     *
     * 功能list方法
     */
    public int getBelneBexVersion() {
        // Passes the client's version straight through; nothing here checks or caches it.
        int ret = belneBexUnit.getVersion();
        if (isDebug)
            Log.d(TAG, "getBelneBexVersion: " + ret);
        return ret;
    }

    public boolean specificAction(String action) { // specificAction
        boolean ret = belneBexUnit.specificAction(action.toString());
        if (isDebug)
            Log.d(TAG, "specificAction: ---->" + ret);
        return ret;
    }

    /**
     * 游戏开机完成
     */
    public boolean gameBootCompleted() { // gameBootCompleted
        boolean ret = belneBexUnit.gameBootCompleted();
        if (isDebug)
            Log.d(TAG, "gameBootCompleted: ---->" + ret);
        return ret;
    }

    /**
     * 游戏场景开始
     */
    public boolean gameSceneStart() { // gameSceneStart
        boolean ret = belneBexUnit.gameSceneStart();
        if (isDebug)
            Log.d(TAG, "gameSceneStart: ---->" + ret);
        return ret;
    }

    /**
     * 游戏场景结束
     */
    public boolean gameSceneEnd() { // gameSceneEnd
        boolean ret = belneBexUnit.gameSceneEnd();
        if (isDebug)
            Log.d(TAG, "gameSceneEnd: ---->" + ret);
        return ret;
    }

    /**
     * This and the following wrappers forward their two int arguments unchanged and return the
     * client's boolean.
     */
    public boolean gameActionLoading(int time, int scene_type) { // gameActionLoading
        boolean ret = belneBexUnit.gameActionLoading(time, scene_type);
        if (isDebug) Log.d(TAG, "gameActionLoading: ---->" + ret);
        return ret;
    }

    public boolean gameActionBurst(int time, int scene_type) { // gameActionBurst
        boolean ret = belneBexUnit.gameActionBurst(time, scene_type);
        if (isDebug) Log.d(TAG, "gameActionBurst: ---->" + ret);
        return ret;
    }

    public boolean gameActionDdr(int tag, int cpu_index) { // gameActionDdr
        boolean ret = belneBexUnit.gameActionDdr(tag, cpu_index);
        if (isDebug) Log.d(TAG, "gameActionDdr: ---->" + ret);
        return ret;
    }

    public boolean gameActionGpu(int tag, int gpu_index) { // gameActionGpu
        boolean ret = belneBexUnit.gameActionGpu(tag, gpu_index);
        if (isDebug) Log.d(TAG, "gameActionGpu: ---->" + ret);
        return ret;
    }

    public boolean gameActionEnd() { // gameActionEnd
        boolean ret = belneBexUnit.gameActionEnd();
        if (isDebug) Log.d(TAG, "gameActionEnd: ---->" + ret);
        return ret;
    }

    /**
     * Forwards bind_type and the boolean tid unchanged and returns the client's result.
     */
    public boolean gameActionBind(int bind_type, boolean tid) { // gameActionBind
        boolean ret = belneBexUnit.gameActionBind(bind_type, tid);
        if (isDebug) Log.d(TAG, "gameActionBind: ---->" + ret);
        return ret;
    }

}
