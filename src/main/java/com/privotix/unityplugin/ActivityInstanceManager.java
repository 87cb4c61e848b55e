package com.privotix.unityplugin;

import android.app.Activity;

/**
 * Holds the activity that set up the environment (the launcher), for code that has no context.
 */
public class ActivityInstanceManager {
    private static Activity sActivity;

    public static void SetupEnvironment(Activity activity) {
        sActivity = activity;
    }

    public static Activity GetCurrentActivity() {
        return sActivity;
    }
}
