/*
 * Base window layout: show adds this view to the window manager with the given params and attaches
 * the content view, and hide removes it once, then calls the content view's onPrepare.
 */
package com.bytedance.ttgame.gamelive.player.base.floating

import android.content.Context
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * DESC: 悬浮布局
 */
public open class FloatingWindowLayout(
    context: Context,
    val contentView: FloatingContentLayout,
    protected val windowManager :WindowManager,
    protected val windowLayoutParams : WindowManager.LayoutParams
) : FrameLayout(context)  {
    private var attached = false

    open fun show() {
        attached = true
        windowManager.addView(this, windowLayoutParams)
        contentView.attachTo(this)
    }

    open fun hide() {
        // Repeated hides stop here; errors from removal are swallowed, so onPrepare still runs.
        if (!attached) {
            return
        }
        attached = false
        try {
            windowManager.removeViewImmediate(this)
        } catch (ignore: Throwable) {
        }
        contentView.onPrepare()
    }

}
