/*
 * Finds the Activity that the bridge methods act on. getCurrentActivity prefers Unity's static
 * currentActivity and only falls back to getTopActivity when that is null; getTopActivity reads
 * the framework's hidden ActivityThread through reflection. The result can still be null, and
 * callers either check it or pass it on unchanged.
 */
package com.bytedance.gumiho.bridge;

import android.app.Activity;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ActivityLifeCycleUtil {

    /**
     * Reads ActivityThread.currentActivityThread().mActivities and returns the activity of the
     * first record whose paused field is false. Any reflective failure, such as a missing field or
     * blocked access, is caught and printed, and null is returned. An empty map or a map with only
     * paused records also gives null.
     */
    private static Activity getTopActivity() {
        Log.i("activity", "[getTopActivity]");
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities;
            // The field holds a HashMap before API 19 and an ArrayMap from API 19 on; both are
            // read through the Map interface below.
            if (Build.VERSION.SDK_INT < 19) {
                activities = (HashMap) activitiesField.get(activityThread);
            } else {
                activities = (ArrayMap) activitiesField.get(activityThread);
            }
            if (activities.size() < 1) return null;
            // If more than one record is unpaused, the map's iteration order decides which
            // activity is returned.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {  //拿到当前处于前台的activity
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Activity getCurrentActivity() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            activity = getTopActivity();
        }
        return activity;
    }
}
