/*
 * Creates and shows three window kinds on an Activity's window manager, each with its own
 * WindowManager.LayoutParams. The detail player gets a full-size window that keeps the screen on.
 * The floating player gets a wrap-content, non-focusable window placed at the last dragged
 * position. The full-screen content gets a full-size window that takes no focus and lets outside
 * touches through. Each show method builds its layout, calls show and returns it; each dismiss
 * method calls that class's current-instance hide.
 */
package com.bytedance.ttgame.gamelive.player.base.floating

import android.app.Activity
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager

public object  FloatingWindows {
    /**
     * Hides the navigation and status bars while laying out beneath them; the detail window uses
     * only the fullscreen flags instead.
     */
    private const val SYSTEM_UI_FLAGS = (
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)

    fun showDetailPlayer( activity: Activity, contentView: FloatingContentLayout):DetailPlayerLayout {
        val windowManager : WindowManager = activity.windowManager
        val windowLayoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        windowLayoutParams.format = PixelFormat.RGBA_8888
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // This cutout mode exists only from Android P; short-edge mode lets the window extend into
        // the cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        windowLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        var view = DetailPlayerLayout(activity,  contentView, windowManager,windowLayoutParams)
        view.show()
        return view
    }
    // muteMode 0 -> 静音状态；1-> 取消静音状态
    fun showFloatingPlayer(activity: Activity, contentView: FloatingContentLayout, muteMode: Int = 1, showMenu: Boolean = true): FloatingPlayerLayout {
        val windowManager = activity.windowManager
        val windowLayoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Reuses the position where the last floating window was dragged.
        windowLayoutParams.x = FloatingPlayerLayout.lastX
        windowLayoutParams.y = FloatingPlayerLayout.lastY
        windowLayoutParams.flags =  WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 点击空白区域，整个Activity的事件可以穿透过去，也可以响应自身事件，但是FloatingPlayerLayout的事件不行
        windowLayoutParams.systemUiVisibility = SYSTEM_UI_FLAGS
        var view = FloatingPlayerLayout(activity , contentView, windowManager,windowLayoutParams, muteMode, showMenu)
        view.show()
        return view
    }

    /**
     * get Full screen content
     */
    fun showFloatingContent(activity: Activity, contentView: FloatingContentLayout): FullscreenPlayerView {
        val windowManager = activity.windowManager
        val windowLayoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        windowLayoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or  //不抢占输入法焦点
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        windowLayoutParams.systemUiVisibility = SYSTEM_UI_FLAGS
        // Cutout mode is applied only on Android P and later, as in showDetailPlayer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        var view = FullscreenPlayerView(activity , contentView, windowManager,windowLayoutParams)
        view.show()
        return view
    }

    /**
     * Does nothing when no detail player is tracked.
     */
    public fun dismissDetailPlayer() {
        DetailPlayerLayout.hideCurrent()
    }

    /**
     * Does nothing when no floating player is tracked.
     */
    public fun dismissFloatingPlayer() {
        FloatingPlayerLayout.dismissCurrent()
    }

    /**
     * dismiss Full screen content
     */
    public fun dismissFloatingContent() {
        FullscreenPlayerView.hideCurrent()
    }
}
