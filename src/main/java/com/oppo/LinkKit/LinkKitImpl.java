/*
 * Bridges a game engine to a system network service that is reached only through reflection. Init
 * resolves OlkManager's getInstance(Context) and request(Bundle), caches the instance and the
 * method, then registers a Messenger binder through a content-provider "auth" call. Each query
 * method sends a Bundle naming a "function" to request and reads one int key from the reply,
 * returning -1 when Init has not succeeded, the reply is null, or anything throws. Asynchronous
 * replies reach ClientHandler, which forwards "result_code" to Unity using the object and function
 * names given to Init. Init must succeed before any query can return anything but -1.
 */
package com.oppo.LinkKit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class LinkKitImpl {
    private String TAG = "LinkKitImpl";
    public boolean isDebug = true;
    private Context mContext;
    private String mGameObjectName;
    private String mFunctionName;
    private Method requestMethod = null;
    private Object olkManagerInstace = null;
    /**
     * Lazily created singleton; volatile plus the second null check inside the lock keeps two
     * threads from each building an instance.
     */
    private static volatile LinkKitImpl sInstance;
    /**
     * Built when the instance is constructed, and the no-argument Handler constructor binds to the
     * Looper of the thread that first calls getInstance, so that thread needs a Looper.
     */
    private Messenger mClientMessenger = new Messenger(new ClientHandler());

    public static LinkKitImpl getInstance() {
        if (sInstance == null) {
            synchronized (LinkKitImpl.class) {
                if (sInstance == null) {
                    sInstance = new LinkKitImpl();
                }
            }
        }
        return sInstance;
    }


    /**
     * Returns true only when reflection yields both the manager instance and request, and the
     * provider call does not throw; any Throwable, such as the class being absent, yields false.
     * The Unity names are stored even when it fails.
     */
    public boolean Init(Context context, String ObjectName, String FunctionName) {

        try {

            mGameObjectName = ObjectName;
            mFunctionName = FunctionName;
            Class<?> OlkManagerClass = Class.forName("com.oplus.network.OlkManager");
            Method getInstanceMethod = OlkManagerClass.getMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);
            olkManagerInstace = getInstanceMethod.invoke(null, context);
            requestMethod = OlkManagerClass.getMethod("request",Bundle.class);
            requestMethod.setAccessible(true);

            // mContext is set only on this path, so the later null guards on requestMethod and
            // olkManagerInstace also ensure mContext was set by a successful Init.
            if (olkManagerInstace != null && requestMethod != null) {
                mContext = context;
                Bundle req = new Bundle();
                // The service can use this binder to send Messages back to ClientHandler.
                req.putBinder("callback", mClientMessenger.getBinder());
                Uri OCS_PROVIDER_URI =  Uri.parse("content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus");
                // The Bundle returned by call is ignored; an auth outcome can arrive later on
                // ClientHandler.
                mContext.getContentResolver().call(OCS_PROVIDER_URI,"auth","OLK_CLIENT",req);
                return true;

            }
        } catch ( Throwable e) {
            if (isDebug) {
                Log.d(TAG, " ,init : " + e);
            }
        }
        return false;
    }


    /**
     * The do/while(false) lets each break jump straight to returning the current result, -1 unless
     * the reply was read.
     */
    public int GetNetworkQuality() {
        int result = -1;
        do{
            try{
                if(requestMethod == null || olkManagerInstace == null) {
                    break;
                }
                Bundle parameters = new Bundle();
                parameters.putString("function","getNetworkQuality");
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Below API 23 the branch is skipped, because getActiveNetwork needs API 23, and
                // -1 is returned.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // May be null when there is no active network; it is passed to the service as
                    // is.
                    Network mNetwork = mConnectivityManager.getActiveNetwork();
                    parameters.putParcelable("network",mNetwork);
                    Bundle result_bundle = (Bundle) requestMethod.invoke(olkManagerInstace, parameters);
                    if (result_bundle == null) {
                       Log.d(TAG, "result is null");
                       break;
                    }
                    if (isDebug) {
                        Log.d(TAG, "isPrimaryWifi: ---->" + result_bundle.toString());
                    }
                    // Bundle.getInt returns 0 for a missing key, so a reply without "result"
                    // yields 0 rather than -1.
                    result = result_bundle.getInt("result");
                }
            }catch(Throwable e){
                if (isDebug) {
                    Log.d(TAG, " ,getNetworkQuality : " + e);
                }
            }
        }while(false);
        return result;
    }


    /**
     * Unlike the other calls, the reply is read from the key "getReadyForDualSta" rather than
     * "result".
     */
    public int GetDualStaEnable() {
        int result = -1;
        try{
            if(requestMethod == null || olkManagerInstace == null) {
                return result;
            }
            Bundle parameters = new Bundle();
            parameters.putString("function","getDualStaEnable");
            Bundle result_bundle = (Bundle)requestMethod.invoke(olkManagerInstace,parameters);
            if (result_bundle == null) {
               Log.d(TAG, "result is null");
               return result;
            }
            if (isDebug) {
                Log.d(TAG, "getDualStaEnable: ---->" + result_bundle.toString());
            }
            result = result_bundle.getInt("getReadyForDualSta");
        }catch(Throwable e){
                if (isDebug) {
                    Log.d(TAG, " ,getDualStaEnable : " + e);
                }
        }
        return result;
    }

    /**
     * Same request pattern as the other calls, with function "requestDualSta"; -1 is returned when
     * Init failed, the reply is null or the call throws.
     */
    public int RequestDualSta() {
        int result = -1;
        try{
            if(requestMethod == null || olkManagerInstace == null) {
                return result;
            }
            Bundle parameters = new Bundle();
            parameters.putString("function","requestDualSta");
            Bundle result_bundle = (Bundle)requestMethod.invoke(olkManagerInstace,parameters);
            if (result_bundle == null) {
               Log.d(TAG, "result is null");
               return result;
            }
            if (isDebug) {
                Log.d(TAG, "requestDualSta: ---->" + result_bundle.toString());
            }
            result = result_bundle.getInt("result");
        }catch(Throwable e){
            if (isDebug) {
                Log.d(TAG, " ,requestDualSta : " + e);
            }
        }
        return result;
    }

    /**
     * Counterpart of RequestDualSta, sending function "releaseDualSta" and returning the reply's
     * "result".
     */
    public int ReleaseDualSta() {
        int result = -1;
        try{
            if(requestMethod == null || olkManagerInstace == null) {
                return result;
            }
            Bundle parameters = new Bundle();
            parameters.putString("function","releaseDualSta");
            Bundle result_bundle = (Bundle)requestMethod.invoke(olkManagerInstace,parameters);
            if (result_bundle == null) {
               Log.d(TAG, "result is null");
               return result;
            }
            if (isDebug) {
                Log.d(TAG, "releaseDualSta: ---->" + result_bundle.toString());
            }
            result = result_bundle.getInt("result");
        }catch(Throwable e){
            if (isDebug) {
                Log.d(TAG, " ,releaseDualSta : " + e);
            }
        }
        return result;
    }

    /**
     * Sends function "getDualStaActiveStatus" and returns the reply's "result", or -1 on the same
     * failure cases.
     */
    public int GetDualStaActiveStatus() {
        int result = -1;
        try{
            if(requestMethod == null || olkManagerInstace == null) {
                return result;
            }
            Bundle parameters = new Bundle();
            parameters.putString("function","getDualStaActiveStatus");
            Bundle result_bundle = (Bundle)requestMethod.invoke(olkManagerInstace,parameters);
            if (result_bundle == null) {
               Log.d(TAG, "result is null");
               return result;
            }
            if (isDebug) {
                Log.d(TAG, "getDualStaActiveStatus: ---->" + result_bundle.toString());
            }
            result = result_bundle.getInt("result");
        }catch(Throwable e){
            if (isDebug) {
                Log.d(TAG, " ,getDualStaActiveStatus : " + e);
            }
        }
        return result;
    }

     /**
      * The caller supplies the Network to test, unlike GetNetworkQuality, which looks up the
      * active one.
      */
     public int IsPrimaryCellularNetwork(Network network) {
        int result = -1;
        do{
            try{
                if(requestMethod == null || olkManagerInstace == null) {
                    break;
                }
                // Below API 21 nothing is sent and -1 is returned.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Bundle parameters = new Bundle();
                    parameters.putString("function","isPrimaryCellularNetwork");
                    parameters.putParcelable("network",network);
                    Bundle result_bundle = (Bundle) requestMethod.invoke(olkManagerInstace, parameters);
                    if (isDebug) {
                        if (result_bundle == null || !result_bundle.containsKey("isPrimaryCellular")) {
                            Log.d(TAG, "result is null");
                            break;
                        }
                        Log.d(TAG, "IsPrimaryCellularNetwork: " + result_bundle.toString());
                    }
                    // The answer is read from "isPrimaryCellular"; getInt gives 0 if the key is
                    // absent.
                    result = result_bundle.getInt("isPrimaryCellular");
                }
            }catch(Throwable e){
                if (isDebug) {
                    Log.d(TAG, " ,isPrimaryWifi : " + e);
                }
            }
        }while(false);
        return result;
    }

    /**
     * Reads readiness from the key "dualPsReady"; this reply is logged whether or not isDebug is
     * set.
     */
    public int GetDualPsEnable() {
        int result = -1;
        try{
            if(requestMethod == null || olkManagerInstace == null) {
                return result;
            }
            Bundle parameters = new Bundle();
            parameters.putString("function","getDualPsEnable");
            Bundle result_bundle = (Bundle)requestMethod.invoke(olkManagerInstace,parameters);
            if (result_bundle == null) {
               Log.d(TAG, "result is null");
               return result;
            }
            Log.d(TAG, "getDualPsEnable dualPsReady: " + result_bundle.toString());
            result = result_bundle.getInt("dualPsReady");
        }catch(Throwable e){
            if (isDebug) {
                Log.d(TAG, " ,getDualPsEnable : " + e);
            }
        }
        return result;
    }

    /**
     * Sends function "requestDualPsNetwork" and returns the reply's "result"; the reply is logged
     * regardless of isDebug.
     */
    public int RequestDualPsNetwork() {
        int result = -1;
        try{
            if(requestMethod == null || olkManagerInstace == null) {
                return result;
            }
            Bundle parameters = new Bundle();
            parameters.putString("function","requestDualPsNetwork");
            Bundle result_bundle = (Bundle)requestMethod.invoke(olkManagerInstace,parameters);
            if (result_bundle == null) {
               Log.d(TAG, "result is null");
               return result;
            }
            Log.d(TAG, "requestDualPsNetwork dualPsReady: " + result_bundle.toString());
            result = result_bundle.getInt("result");
        }catch(Throwable e){
            if (isDebug) {
                Log.d(TAG, " ,requestDualPsNetwork : " + e);
            }
        }
        return result;
    }

    /**
     * Counterpart of RequestDualPsNetwork, sending "releaseDualPsNetwork" and returning "result".
     */
    public int ReleaseDualPsNetwork() {
        int result = -1;
        try{
            if(requestMethod == null || olkManagerInstace == null) {
                return result;
            }
            Bundle parameters = new Bundle();
            parameters.putString("function","releaseDualPsNetwork");
            Bundle result_bundle = (Bundle)requestMethod.invoke(olkManagerInstace,parameters);
            if (result_bundle == null) {
               Log.d(TAG, "result is null");
               return result;
            }
            Log.d(TAG, "releaseDualPsNetwork dualPsReady: " + result_bundle.toString());
            result = result_bundle.getInt("result");
        }catch(Throwable e){
            if (isDebug) {
                Log.d(TAG, " ,releaseDualPsNetwork : " + e);
            }
        }
        return result;
    }

    /**
     * Returns without sending when either name is empty, and sends null data as "".
     * UnitySendMessage is looked up by reflection, so without the Unity player on the classpath
     * the failure is only logged.
     */
    private void SendUnityMessage(String GameObject,String Function,String Data){
        if(TextUtils.isEmpty(GameObject))return;
        if(TextUtils.isEmpty(Function))return;
        if(Data == null)Data = "";
        try{
             Class<?> c =Class.forName("com.unity3d.player.UnityPlayer"); 
             Method m = c.getDeclaredMethod("UnitySendMessage",new Class[]{String.class, String.class,String.class});
             m.setAccessible(true);
             // Passing the Class object as receiver is harmless because Method.invoke ignores the
             // receiver for static methods.
             m.invoke(c, GameObject,Function, Data);
        }catch(Throwable e){
            if (isDebug) {
                      Log.e(TAG, "SendUnityMessage, Throwable: " + e.toString());
            }  
        }
    }
    /**
     * Runs on the Looper captured when mClientMessenger was built. It reads "result_code" (0 if
     * absent) and forwards it as decimal text, so a code of 1 reaches Unity as "1". Any Throwable
     * is swallowed, so a message without the expected data is dropped silently.
     */
    class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try{
                int status = msg.getData().getInt("result_code");
                // Names are read at message time, so a later Init with new names redirects
                // subsequent callbacks.
                if(TextUtils.isEmpty(mGameObjectName)) return;
                if(TextUtils.isEmpty(mFunctionName)) return;
                SendUnityMessage(mGameObjectName,mFunctionName,status+"");
            }catch(Throwable e){

            }
        }
    }
}
