/*
 * Bridges Activity lifecycle callbacks to GameActivityEventListenerInterface implementations.
 * CreateTargetListener makes an internal GameActivityEventListener that holds the activity weakly.
 * RegistListener adds the custom listener to a shared static list, points the internal listener at
 * both, and hands it to a static AddGameActivityEventListener method found by reflection on the
 * activity's class. Each callback forwards to its own custom listener only while that listener is
 * still in the shared list. UnRegistListener therefore stops forwarding by removing it from the
 * list, without detaching the internal listener from the activity.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class GameActivityEventListenerHelper {
    private static final String TAG = "ActEventListenerHelper";
    /**
     * Shared by every internal listener, created lazily on first registration and never reset. It
     * is a plain LinkedList, and nothing here synchronizes access to it.
     */
    private static List<GameActivityEventListenerInterface> sGameActivityEventListeners;

    /**
     * Returned as Object so the private type stays hidden; RegistListener expects this object as
     * its listener argument.
     */
    public static Object CreateTargetListener(Activity activity){
        return new GameActivityEventListenerInternal(activity);
    }

    public static void RegistListener(Activity activity, GameActivityEventListenerInterface customListener, Object listener) {
        if(null == sGameActivityEventListeners){
            sGameActivityEventListeners = new LinkedList<GameActivityEventListenerInterface>();
        }

        try
        {
            // Nothing is registered when either argument is null or when listener is not a
            // GameActivityEventListener.
            if(null == customListener || !(customListener instanceof GameActivityEventListenerInterface)){
                return;
            }

            if(null == listener || !(listener instanceof GameActivityEventListener)) {
                return;
            }

            // The custom listener is added before the reflective call. If the lookup or invoke
            // then throws, it remains in the list even though the activity never received the
            // internal listener. Adding the same listener twice stores it twice.
            sGameActivityEventListeners.add(customListener);
            ((GameActivityEventListenerInternal)listener).setProxy(customListener);
            ((GameActivityEventListenerInternal)listener).setListener(sGameActivityEventListeners);

            // getDeclaredMethod searches only the activity's own class, not its superclasses.
            // Invoking with a null target requires the method to be static. Any failure is caught
            // and logged only in debug builds.
            Method method = activity.getClass().getDeclaredMethod("AddGameActivityEventListener", GameActivityEventListener.class);
            method.invoke(null, listener);
        }catch (Throwable t)
        {
            if(Utile.isDebug())
                Log.d(TAG, "RegistListener, Exception:" + t);
        }
    }

    public static void UnRegistListener(GameActivityEventListenerInterface listener) {
        if (null == sGameActivityEventListeners) return;
        // Removes one occurrence. Internal listeners still attached to the activity then fail the
        // contains check and skip their callbacks.
        sGameActivityEventListeners.remove(listener);
    }

    /**
     * Forwards five of the interface's callbacks: activity result, permission result, splash
     * finished, stop and start.
     */
    private static class GameActivityEventListenerInternal extends GameActivityEventListener {
        /**
         * Held weakly so this listener does not keep the activity alive. Once the activity is
         * collected, getActivity returns null, and that null is passed on to the custom listener.
         */
        private WeakReference<Activity> mActivityWeakReference;
        private List<GameActivityEventListenerInterface> mGameActivityEventListeners;
        private GameActivityEventListenerInterface mListener;
        protected GameActivityEventListenerInternal(Activity activity){
            mActivityWeakReference = new WeakReference<>(activity);
        }

        protected void setListener(List<GameActivityEventListenerInterface> list){
            mGameActivityEventListeners = list;
        }
        protected void setProxy(GameActivityEventListenerInterface listener){
            mListener = listener;
        }

        protected Activity getActivity(){
            return mActivityWeakReference.get();
        }

        // OnActivityResult 生命周期回调
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Skips until both setters have run, and stops forwarding once UnRegistListener has
            // removed this listener from the shared list. Exceptions thrown by the custom listener
            // are caught here, as in the other callbacks.
            if(null == mGameActivityEventListeners || null == mListener)return;

            if(mGameActivityEventListeners.contains(mListener)){
                try
                {
                    mListener.onActivityResult(getActivity(), requestCode, resultCode, data);
                }catch (Throwable t)
                {
                    if(Utile.isDebug())
                        Log.e(TAG, "onActivityResult, Exception:" + t);
                }
            }
        }

        // onRequestPermissionsResult 生命周期回调
        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions,
                                               int[] grantResults) {
            if(null == mGameActivityEventListeners || null == mListener)return;

            if(mGameActivityEventListeners.contains(mListener)){
                try
                {
                    mListener.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
                }catch (Throwable t)
                {
                    if(Utile.isDebug())
                        Log.e(TAG, "onRequestPermissionsResult, Exception:" + t);
                }
            }
        }

        // OnSplashPlayFinished 生命周期回调
        @Override
        public void onSplashPlayFinished() {
            if(null == mGameActivityEventListeners || null == mListener)return;

            if(mGameActivityEventListeners.contains(mListener)){
                try
                {
                    mListener.onSplashPlayFinished(getActivity());
                }catch (Throwable t)
                {
                    if(Utile.isDebug())
                        Log.e(TAG, "onSplashPlayFinished, Exception:" + t);
                }
            }
        }

        // OnStop 生命周期回调
        @Override
        public void onStop() {
            if(null == mGameActivityEventListeners || null == mListener)return;

            if(mGameActivityEventListeners.contains(mListener)){
                try
                {
                    mListener.onStop(getActivity());
                }catch (Throwable t)
                {
                    if(Utile.isDebug())
                        Log.e(TAG, "onStop, Exception:" + t);
                }
            }
        }

        // OnStart 生命周期回调
        @Override
        public void onStart() {
            if(null == mGameActivityEventListeners || null == mListener)return;

            if(mGameActivityEventListeners.contains(mListener)){
                try
                {
                    mListener.onStart(getActivity());
                }catch (Throwable t)
                {
                    if(Utile.isDebug())
                        Log.e(TAG, "onStart, Exception:" + t);
                }
            }
        }
    }
}
