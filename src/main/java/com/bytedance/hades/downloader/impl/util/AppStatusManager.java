package com.bytedance.hades.downloader.impl.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started and tells listeners when the app goes to the
 * foreground or the background.
 */
public class AppStatusManager {

    public interface AppStatusChangeListener {
        void onAppForeground();

        void onAppBackground();
    }

    private static final AppStatusManager sInstance = new AppStatusManager();

    private final List<AppStatusChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mInited = false;
    private int mStarted = 0;

    public static AppStatusManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mInited || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        mInited = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity activity) {
                        if (mStarted++ == 0) {
                            for (AppStatusChangeListener l : mListeners) {
                                l.onAppForeground();
                            }
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        if (mStarted > 0 && --mStarted == 0) {
                            for (AppStatusChangeListener l : mListeners) {
                                l.onAppBackground();
                            }
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    public void registerAppSwitchListener(AppStatusChangeListener listener) {
        mListeners.add(listener);
    }
}
