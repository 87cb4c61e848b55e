/*
 * Passes Application-wide Activity lifecycle callbacks on to one React instance manager and
 * BrnWindow, filtered by the Activity given to bind. Resume resumes the host and sends RESUME;
 * pause sends PAUSE and pauses the host; destroy closes the window and destroys the host. After
 * bind(null, null, null), every callback does nothing.
 */
package app.zalrolio.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.react.framework.core.WindowStateManager;
import com.facebook.react.ReactInstanceManager;

public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "LifecycleManager";
    private Activity activity;
    private ReactInstanceManager reactInstanceManager;
    private BrnWindow window;

    /**
     * Any argument may be null. BrnWindow passes all nulls on teardown to detach this callback
     * before unregistering it.
     */
    public void bind(ReactInstanceManager reactInstanceManager, BrnWindow window,Activity activity) {
        this.reactInstanceManager = reactInstanceManager;
        this.window = window;
        this.activity=activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (this.activity == activity) {
            Log.d(TAG, "onActivityCreated.");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity == activity) {
            Log.d(TAG, "onActivityCreated.");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs whenever the bound Activity resumes, including after it returns from the
        // background, so JS gets RESUME each time.
        if (this.activity == activity) {
            Log.d(TAG, "onActivityResumed.");
            if (reactInstanceManager != null) {
                reactInstanceManager.onHostResume(activity, window);
                WindowStateManager.sendStateToRN(window.getWindowToken(), WindowStateManager.WindowState.RESUME);
            }

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Filters on the React context's current Activity rather than the bound one. It also needs
        // an existing context, so no PAUSE is sent before the context exists.
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null &&
                reactInstanceManager.getCurrentReactContext().getCurrentActivity() == activity) {
            Log.d(TAG, "onActivityPaused.");
            WindowStateManager.sendStateToRN(window.getWindowToken(), WindowStateManager.WindowState.PAUSE);

            reactInstanceManager.onHostPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.activity == activity) {
            Log.d(TAG, "onActivityStopped.");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }
        // The identity check runs inside the posted task, so a close or rebind that happens before
        // the task runs makes it skip.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LifecycleManager.this.activity == activity) {
                    Log.d(TAG, "onActivityDestroyed.");
                    if (window != null) {
                        window.close();
                    }
                    if (reactInstanceManager != null) {
                        reactInstanceManager.onHostDestroy(activity);
                    }
                }
            }
        });
    }

}
