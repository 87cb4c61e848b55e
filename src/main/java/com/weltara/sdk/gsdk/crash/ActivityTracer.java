package com.weltara.sdk.gsdk.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Logs each lifecycle event of every activity at info level as "<canonical class name>,<event>".
 * Anonymous or local activity classes have no canonical name and log as "null".
 */
public class ActivityTracer implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityTracer";
    
    private Alog logger;
    
    /**
     * Created by Alog.Init after GLog is ready, so every event it logs goes to an initialized
     * logger.
     */
    protected ActivityTracer(Alog logger){
        this.logger = logger;
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        logger.I(TAG, String.format("%s,onActivityCreated", activity.getClass().getCanonicalName()));
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        logger.I(TAG, String.format("%s,onActivityStarted", activity.getClass().getCanonicalName()));
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        logger.I(TAG, String.format("%s,onActivityResumed", activity.getClass().getCanonicalName()));
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        logger.I(TAG, String.format("%s,onActivityPaused", activity.getClass().getCanonicalName()));
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        logger.I(TAG, String.format("%s,onActivityStopped", activity.getClass().getCanonicalName()));
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        logger.I(TAG, String.format("%s,onActivitySaveInstanceState", activity.getClass().getCanonicalName()));
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
        logger.I(TAG, String.format("%s,onActivityDestroyed", activity.getClass().getCanonicalName()));
    }
}
