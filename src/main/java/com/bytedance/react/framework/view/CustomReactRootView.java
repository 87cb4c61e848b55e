/*
 * React root view that, after each draw with at least one child, calls onLoadComplete on every
 * such frame while loadComplete is set and calls the first-display callback exactly once.
 * Exceptions thrown while drawing or inside either callback go to the base class's
 * handleException.
 */
package com.bytedance.react.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;

import g.ugg.internal.BaseReactRootView;

import javax.annotation.Nullable;

public class CustomReactRootView extends BaseReactRootView {

    private DisplayCallback displayCallback;
    private FirstDisplayCallback firstDisplayCallback;

    private long startTime = 0;
    private boolean loadComplete = false;
    private boolean firstDisplayPending = true;

    /**
     * Returns this for chaining; while true, every draw that has children calls onLoadComplete
     * again, not only the first.
     */
    public CustomReactRootView setLoadComplete(boolean loadComplete) {
        this.loadComplete = loadComplete;
        return this;
    }

    public CustomReactRootView(Context context) {
        this(context, null);
    }

    public CustomReactRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public void setReactRootViewDisplayCallback(DisplayCallback callback) {
        displayCallback = callback;
    }

    public void setFirstDisplayCallback(FirstDisplayCallback firstDisplayCallback) {
        this.firstDisplayCallback = firstDisplayCallback;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            // Skipping childless draws means neither callback fires until the React content has
            // attached at least one view.
            if (getChildCount() > 0) {
                if (loadComplete) {
                    long currentTimeMillis = System.currentTimeMillis();
                    Log.d("BundleLoading", "load complete---" + System.currentTimeMillis() + "\n");
                    if (null != displayCallback) {
                        displayCallback.onLoadComplete();
                    }
                }

                if (null != firstDisplayCallback) {
                    // The flag is cleared before the call, so the callback runs once per view even
                    // if it triggers another draw; it stays pending until a callback has been set.
                    if (firstDisplayPending) {
                        firstDisplayPending = false;
                        firstDisplayCallback.onReactRootViewFirstDisplay();
                    }
                }
            }
        } catch (Exception e) {
            // Delegates to the base class rather than letting the exception escape the drawing
            // pass.
            handleException(e);
        }

    }

    @Override
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, @Nullable Bundle initialProperties, @Nullable String initialUITemplate) {
        startTime = System.currentTimeMillis();
        super.startReactApplication(reactInstanceManager, moduleName, initialProperties, initialUITemplate);
    }

    public interface DisplayCallback {
        void onLoadComplete();
    }

    public interface FirstDisplayCallback {
        void onReactRootViewFirstDisplay();
    }
}
