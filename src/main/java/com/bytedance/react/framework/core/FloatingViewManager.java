/*
 * Keeps one FloatingView per string tag and forwards attach, detach, show, listener and removal
 * calls to it. Every method except release does nothing when the release bundle flag in RNConfig
 * is on. initFloatingView and destroyFloatingView run the steps in the order they depend on: an
 * entry must exist before a listener or window can be set, and it is detached and stripped of its
 * listener before it leaves the map.
 */
package com.bytedance.react.framework.core;

import android.view.Window;

import com.bytedance.react.framework.RNConfig;

import app.zalrolio.internal.FloatingView;
import app.zalrolio.internal.FloatingViewListener;

import java.util.concurrent.ConcurrentHashMap;

public class FloatingViewManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FloatingViewManager INSTANCE;
    private ConcurrentHashMap<String, FloatingView> map;

    public static FloatingViewManager getInstance() {
        if (INSTANCE == null) {
            synchronized (FloatingViewManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FloatingViewManager();
                }
            }
        }
        return INSTANCE;
    }

    private FloatingViewManager() {
        if( canUseFloatingView() ){
            // The map is created only when floating views are allowed. Every other method checks
            // the same flag before reading it, and release checks for null.
            this.map = new ConcurrentHashMap<>();
        }
    }

    public void attach(String tag, Window win) {
        if( canUseFloatingView() ){
            if (map.get(tag) != null) {
                map.get(tag).attach(win);
            }
        }
    }

    public void detach(String tag, Window win) {
        if( canUseFloatingView() ){
            if (map.get(tag) != null) {
                map.get(tag).detach(win);
            }
        }
    }

    /**
     * Creates the entry on first use; show() is then called on every add, including for a tag that
     * already exists.
     */
    public void add(String tag) {
        if( canUseFloatingView() ){
            if (map.get(tag) == null) {
                map.put(tag, new FloatingView());
            }
            // A tag with no entry gets one first, so show always has a view to act on.
            map.get(tag).show();
        }
    }

    public void remove(String tag) {
        if( canUseFloatingView() ) {
            if (map.get(tag) != null) {
                map.get(tag).remove();
                map.remove(tag);
            }
        }
    }

    public void setListener(String tag, FloatingViewListener listener) {
        if( canUseFloatingView() ) {
            if (map.get(tag) != null) {
                map.get(tag).setListener(listener);
            }
        }
    }

    public void initFloatingView(String tag, Window win, FloatingViewListener listener) {
        if( canUseFloatingView() ) {
            add(tag);
            setListener(tag, listener);
            // Attach runs last, so the view already has its listener when it joins the window.
            attach(tag, win);
        }
    }

    public void destroyFloatingView(String tag, Window win) {
        if( canUseFloatingView() ){
            detach(tag, win);
            setListener(tag, null);
            // Removal comes last because detach and setListener both look the entry up by tag and
            // skip it once it is gone.
            remove(tag);
        }
    }

    public void release() {
        // The map can be null when floating views were disabled at construction or release already
        // ran.
        if (map != null) {
            map.clear();
        }
        map = null;
    }

    public static boolean canUseFloatingView(){
        return !RNConfig.USE_RELEASE_BUNDLE;
    }
}
