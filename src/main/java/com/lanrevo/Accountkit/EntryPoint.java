/*
 * Opens the account-kit web dialog for a Unity game. ShowAccountKit first checks that Unity's
 * current activity exists and has the INTERNET permission, then builds and shows a KitWebDialog on
 * that activity's UI thread. If a check fails, it only logs a warning and returns without showing
 * anything.
 */
package com.lanrevo.Accountkit;

import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class EntryPoint {
    public static String TAG = "LanrevoKit";
    private static String INTERNET_PERMISSION = "android.permission.INTERNET";

    /**
     * Returns true only when both checks pass; each failure logs its own warning.
     */
    private static boolean CheckPrerequest()
    {
        //如果没有初始化unity的activity，则失败
        if(UnityPlayer.currentActivity==null)
        {
            Log.w(TAG, "need call InitAccountKit first");
            return false;
        }

        //检测android.permission.INTERNET权限
        boolean result = (UnityPlayer.currentActivity.getPackageManager().checkPermission(INTERNET_PERMISSION, UnityPlayer.currentActivity.getPackageName())==PackageManager.PERMISSION_GRANTED);
        if(!result)
        {
            Log.w(TAG, "need add android.permission.INTERNET to manifest.xml");
            return false;
        }
        return true;
    }

    public static void ShowAccountKit(final String gameObjectName, final String sURL, final String sParam, final String sLang, final String sPlayerID, final String sPlayerDeviceID)
    {
        if(!CheckPrerequest())
        {
            return;
        }

        // Creating and showing the dialog both happen on the activity's UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
                new KitWebDialog(UnityPlayer.currentActivity, gameObjectName, sURL, sParam, sLang, sPlayerID, sPlayerDeviceID).show();
            }
        });
    }
}
