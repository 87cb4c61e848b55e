/*
 * Application subclass that runs Utile.checkAppReplacingState at process start, then registers
 * lifecycle callbacks that move the two game activity types into sensor-driven landscape
 * orientation whenever one is created or resumed.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class MobaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utile.checkAppReplacingState(this, true);
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                RequestedOrientation(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                RequestedOrientation(activity);
            }
        });
    }

    /**
     * Other activity types are left alone, the orientation is requested only when it differs from
     * the current request, and any Throwable is printed instead of escaping into the lifecycle
     * callback.
     */
    protected void RequestedOrientation(Activity activity) {
        try {
            if (activity instanceof MobaGameUnityActivity || activity instanceof MobaGameMainActivity) {
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
