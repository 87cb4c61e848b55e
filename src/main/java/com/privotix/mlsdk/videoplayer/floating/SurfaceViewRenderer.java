/*
 * Wraps one SurfaceView built from the given context. It exposes the view for layout and its
 * holder, so callers can listen for the surface being created and destroyed.
 */
package com.privotix.mlsdk.videoplayer.floating;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class SurfaceViewRenderer {

    private final SurfaceView mSurfaceView;

    public SurfaceViewRenderer(Context context) {
        mSurfaceView = new SurfaceView(context);
    }

    /**
     * Returns the same SurfaceView instance on every call.
     */
    public View getView() {
        return mSurfaceView;
    }

    /** 供 SDK 层直接操作 Surface 生命周期 */
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getHolder();
    }

    /** 注册 SurfaceHolder 回调，用于监听 Surface 就绪/销毁事件 */
    public void addCallback(SurfaceHolder.Callback callback) {
        mSurfaceView.getHolder().addCallback(callback);
    }

    public void removeCallback(SurfaceHolder.Callback callback) {
        mSurfaceView.getHolder().removeCallback(callback);
    }

    /**
     * 资源回收点，目前不做任何操作。
     */
    public void release() {
    }
}
