/*
 * A static bridge that lets a Unity game call into a TMSManager service. Init fetches the manager
 * for an Activity, stores it in a shared static field and starts it. Every other method forwards
 * to that manager when it is present. Otherwise it returns false, 0.0f or an empty string, or does
 * nothing, so Init must run first. RegisterCallBack saves a Unity object and method name, and the
 * callback it registers joins each event's type and data and sends them to that object.
 */
package com.transsion.TMS;

import android.app.Activity;
import android.util.Log;

import com.transsion.tms.sdk.TMSConnectionListener;
import com.transsion.tms.sdk.TMSManager;
import com.transsion.tms.sdk.aidl.ITMSCallback;
import com.unity3d.player.UnityPlayer;

public class TMSImpl{

    /**
     * Gates every Log.d call here. It starts true and nothing in this class changes it, so each
     * wrapper logs.
     */
    private static boolean isdebug = true;

    private static final String TAG = "TMSImpl";

    /**
     * Shared by all methods. It stays null until Init gets a manager, and while it is null each
     * wrapper falls back to its default result.
     */
    private static TMSManager mManager = null;


    /**
     * The callback reads these when an event fires, not when it is registered. A later
     * RegisterCallBack call therefore redirects events from callbacks registered earlier as well.
     */
    private static String mGameObjectName, mGAMEFuncitonName;

    public TMSImpl(){
    }

    /**
     * Returns 1 in every case, even when getTMSManager gives null or something throws, because the
     * catch swallows any Throwable. Callers cannot learn from the result whether setup worked.
     */
    public static int Init(Activity act) {
        try{
            Activity mainactivity = act;
            mManager = TMSManager.getTMSManager(mainactivity);
            if(mManager != null){
                // Callbacks are forwarded to the game only through RegisterCallBack
                ITMSCallback.Stub mTMSCallback = new ITMSCallback.Stub() {

                    // Empty body, so events delivered to this startup stub are dropped.
                    public void systemCallback(String callbackType, String data) {

                    }

                };

                // The listener only logs and changes no state. Wrappers keep calling mManager
                // whether or not the connection is up.
                TMSConnectionListener mConnectionLisnter = new TMSConnectionListener() {

                    @Override
                    public void onConnected() {
                        if(isdebug) Log.d(TAG,"Init onConnected");
                    }

                    @Override
                    public void onDisconnected() {
                        if(isdebug) Log.d(TAG,"Init onDisconnected");
                    }

                    @Override
                    public void onServerBindFail() {
                        if(isdebug) Log.d(TAG,"Init onServerBindFail");
                    }
                };

                // The listener reports connection changes and the stub receives events, which it
                // ignores.
                mManager.startTMS(mConnectionLisnter,mTMSCallback);
                if(isdebug) Log.d(TAG,"Init startInit");
            }

        }catch(Throwable e){

        }
        return 1;
    }

    /**
     * The names are stored before the null check, so they are kept even when this returns false.
     * No callback is registered in that case, so it must be called again after a successful Init.
     * Otherwise it returns the manager's registration result.
     */
    public static boolean RegisterCallBack(String gameObjectName, String gAMEFuncitonName){
      mGameObjectName = gameObjectName;
      mGAMEFuncitonName = gAMEFuncitonName;

      if(mManager != null){
        if(isdebug) Log.d(TAG,"registerCallBack ret: mGameObjectName :"+mGameObjectName + " mGAMEFuncitonName :"+mGAMEFuncitonName);
        boolean ret = mManager.registerCallBack(new ITMSCallback.Stub() {
            public void systemCallback(String callbackType, String data) {
                // Joins type and data with a semicolon; for example, type "A" with data "B"
                // becomes "A;B".
                String packageName = callbackType+";"+data;
                if(isdebug) Log.d(TAG, "systemCallback ret: " + packageName);
                // Delivers the joined string as the single argument to the named method on the
                // named Unity GameObject.
                UnityPlayer.UnitySendMessage(mGameObjectName,mGAMEFuncitonName,packageName);
            }
        });
        return ret;
      }else{
        if(isdebug) Log.d(TAG,"registerCallBack mManager= null ");
        return false;
      }
    }

    /**
     * Forwards the request, then logs the arguments with the manager's result before returning it.
     */
    public static boolean requestBoost(String boostType,int time,String reason){
      if(mManager != null){
        boolean ret = mManager.requestBoost(boostType,time,reason);
        if(isdebug) Log.d(TAG,"requestBoost type: " +boostType+" time :"+time + " level :"+reason+" ret :"+ret);
        return ret;
      }
     return false;
    }

    public static boolean requestBindCpu(String bindCpuType,int tid){
      if(mManager != null){
        boolean ret = mManager.requestBindCpu(bindCpuType, tid);
        if(isdebug) Log.d(TAG,"requestBindCpu type: " +bindCpuType+" tid :"+tid + " ret:"+ret);
        return ret;
      }
     return false;
    }
    public static boolean requestUnbindCpu(int tid){
      if(mManager != null){
        boolean ret = mManager.requestUnbindCpu(tid);
        if(isdebug) Log.d(TAG,"requestUnbindCpu tid: " +tid + " ret:"+ret);
        return ret;
      }
     return false;
    }

    public static boolean cancelAllRequest(){
      if(mManager != null){
        boolean ret = mManager.cancelAllRequest();
        if(isdebug) Log.d(TAG,"cancelAllRequest: ret:"+ret);
       return ret;
      }
     return false;
    }

    public static boolean cancelRequest(String cancelType){
      if(mManager != null){
        boolean ret = mManager.cancelRequest(cancelType);
        if(isdebug) Log.d(TAG,"cancelRequest: " +cancelType +" ret :"+ret);
        return ret;
      }
     return false;
    }


    /**
     * Logs before forwarding, so the log holds the arguments but not the result.
     */
    public static boolean requestResource(String reason, int time, boolean sync){
      if(mManager != null){
        if(isdebug) Log.d(TAG,"requestResource: "+reason + " time :"+time +" issync: "+sync);
        return mManager.requestResource(reason, time, sync);
      }
      return false;
    }

    /**
     * Logs the mode even when there is no manager to send it to.
     */
    public static boolean requestRefreshMode(int mode){
      if(isdebug) Log.d(TAG,"requestRefreshMode:"+mode);
      if(mManager != null) return mManager.requestRefreshMode(mode);
      return false;
    }

    public static boolean switchAppNetWorkAccelerated(boolean open ,String pkgName){
      if(isdebug) Log.d(TAG,"switchAppNetWorkAccelerated: isOpen: "+open + " pkgName:"+pkgName);
      if(mManager != null) return mManager.switchAppNetWorkAccelerated(open,pkgName);
      return false;
    }
    public static boolean isAppNetWorkAccelerated(){
      if(mManager != null){
        // While logging is on, this asks the manager twice: once for the log line and once for the
        // value it returns.
        if(isdebug) Log.d(TAG,"isAppNetWorkAccelerated: "+mManager.isAppNetWorkAccelerated());
        return  mManager.isAppNetWorkAccelerated();
      }
      return false;
    }

    public static boolean isAcceleratedEnabled(String pkgName){
      // As above, the manager is queried once for the log and again for the result.
      if(isdebug && mManager != null) Log.d(TAG,"isAcceleratedEnabled: "+mManager.isAcceleratedEnabled(pkgName));
      if(mManager != null) return mManager.isAcceleratedEnabled(pkgName);
      return false;
    }

    public static boolean isSupportAccelerate(){
      if(isdebug && mManager != null) Log.d(TAG,"isSupportAccelerate: "+mManager.isSupportAccelerate());
      if(mManager != null) return mManager.isSupportAccelerate();
      return false;
    }

    public static void uploadAppInfo(String packageName){
      if(isdebug) Log.d(TAG,"uploadAppInfo: "+packageName);
      if(mManager != null) mManager.uploadAppInfo(packageName);
    }

    public static void appStartCompleted(){
      if(isdebug) Log.d(TAG,"appStartCompleted: ");
      if(mManager != null) mManager.appStartCompleted();
    }

    public static String getServerVersion(){
      if(mManager != null){
        if(isdebug) Log.d(TAG,"getServerVersion: "+mManager.getServerVersion());
        return  mManager.getServerVersion();
      }
      // An empty string here means no manager was obtained.
      return "";
    }

    public static String getSDKVersion(){
      if(mManager != null){
        if(isdebug) Log.d(TAG,"getSDKVersion: "+mManager.getSDKVersion());
        return  mManager.getSDKVersion();
      }
      return "";
    }

    /**
     * The manager reference is not cleared, so later wrappers still forward to it.
     */
    public static void restartTMS(){
      if(isdebug) Log.d(TAG," ,restartTMS:");
      if(mManager != null) mManager.restartTMS();
    }

    /**
     * Leaves mManager set, so calls after stopping still go to the same manager.
     */
    public static void stopTMS(){
      if(isdebug) Log.d(TAG," ,stopTMS:");
      if(mManager != null) mManager.stopTMS();
    }

    public static boolean isLowRamDevice(){
      if(isdebug && mManager != null) Log.d(TAG," ,isLowRamDevice:"+mManager.isLowRamDevice());
      if(mManager != null) return mManager.isLowRamDevice();
      return false;
    }

    /**
     * Returns 0.0f without a manager, a value the caller cannot tell apart from a real reading of
     * zero.
     */
    public static float getDeviceTemperature(String type){
      if(isdebug && mManager != null) Log.d(TAG," ,getDeviceTemperature:"+mManager.getDeviceTemperature(type));
      if(mManager != null) return mManager.getDeviceTemperature(type);
      return 0.0f;
    }

    public static boolean isSupportFeatureByType(String type){
      if(isdebug && mManager != null) Log.d(TAG," ,isSupportFeatureByType:"+mManager.isSupportFeatureByType(type));
      if(mManager != null) return mManager.isSupportFeatureByType(type);
      return false;
    }

    /**
     * All five arguments pass unchanged to the manager; the log line records none of them.
     */
    public static void startVibrator(String type,int loop , int amplitude, int delayMs, int repeat){
      if(isdebug) Log.d(TAG," ,startVibrator:");
      if(mManager != null) mManager.startVibrator(type,loop,amplitude,delayMs,repeat);
    }

    /**
     * Logs only the manager's result, not the requested enable flag.
     */
    public static boolean setMultilinkEnabledByPhone(boolean enable){
      if(mManager != null){
        boolean ret = mManager.setMultilinkEnabledByPhone(enable);
        if(isdebug) Log.d(TAG," ,setMultilinkEnabledByPhone:"+ret);
        return ret;
      }
      return false;
    }



}
