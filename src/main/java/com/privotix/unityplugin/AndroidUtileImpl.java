/*
 * Static helpers for leaving or restarting the game from an Activity. ExitGame runs Utile.onExit
 * and then sends tags to two activity classes. ReStart flushes the player prefs and, after a delay
 * on the main thread, sends a tag to the Unity activity.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AndroidUtileImpl {
    private static final String TAG = "MobaGame-AndroidUtileImpl";

    public static void ExitGame(Activity activity) {
        Log.d(TAG, "ExitGame");
        Utile.onExit(activity);
        try {
            // If sending the first tag throws, the second tag is never sent.
            Utile.SendTag2Activity(activity, 6000, MobaGameUnityActivity.class);
            Utile.SendTag2Activity(activity, 600, MobaGameMainActivityWithExtractor.class);
        } catch (Throwable e) {
            Log.e(TAG, "ExitGame, Throwable: " + e.toString());
        }
    }

    public static void ReStart(final Activity activity, int delay) {
        Log.d(TAG, "ReStart, delay: " + delay);
        try {
            String prefsName = activity.getPackageName() + ".v2.playerprefs";
            // commit() runs synchronously, so it finishes before the restart is scheduled; a
            // failure is logged and the restart still goes ahead.
            activity.getSharedPreferences(prefsName, 0).edit().commit();
        } catch (Throwable e) {
            Log.e(TAG, "ReStart, commit SharedPreferences to disk, Throwable: " + e.toString());
        }
        // delay is in milliseconds, as postDelayed expects. The Runnable runs on the main looper
        // even when ReStart is called from another thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Utile.SendTag2Activity(activity, 3000, MobaGameUnityActivity.class);
                } catch (Throwable e2) {
                    Log.e(AndroidUtileImpl.TAG, "ReStart, Throwable: " + e2.toString());
                }
            }
        }, delay);
    }
}
