/*
 * Static entry points for the host app. open and openDefault pass to InitHelper with or without a
 * config. preload hands the app-wide context to PreloadManager. The show and close calls look up a
 * service through IpcServiceManager and forward to it, and nothing happens if no service is
 * returned.
 */
package com.bytedance.ttgame.gamelive.player.webview

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import com.bytedance.ttgame.gamelive.framework.LiveConfig
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import com.bytedance.ttgame.gamelive.player.webview.floating.IFloatingMainService
import com.bytedance.ttgame.gamelive.player.webview.init.InitHelper
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager
import com.bytedance.ttgame.gamelive.player.webview.listener.IPlayerEventDispatcher
import com.bytedance.ttgame.gamelive.player.webview.performance.precreate.PreloadManager

/**
 * @description 播放器的管理类，负责播放器的初始化，激活，状态控制等功能
 */
object PlayerManager {

    /**
     * Marked volatile, so a value written on one thread is visible to readers on other threads.
     */
    @Volatile
    var preloadUrl: String? = null

    fun open(context: Context, config: LiveConfig?) {
        InitHelper.init(context, config)
    }

    fun openDefault(context: Context) {
        InitHelper.init(context, null)
    }

    fun preload(url: String? = null) {
        // Preloading is skipped until GlobalParams.appContext has been set.
        GlobalParams.appContext?.let {
            PreloadManager.preload(it, url)
        }
    }

    fun showFloating(context: Context, type: Int) {
        // The event is reported before the service lookup, so it is logged even when the floating
        // window cannot be shown.
        SDKEventReporter.report("floating_start", null, null, null)
        IpcServiceManager.getService(context.applicationContext, IFloatingMainService::class.java)?.showFloating(type)
    }

    fun showFullscreen(context: Context) {
        SDKEventReporter.report("fullscreen_start", null, null, null)
        // Uses the same lookup as showFloating; if no service is returned, the fullscreen request
        // is dropped silently.
        IpcServiceManager.getService(context.applicationContext, IFloatingMainService::class.java)?.showFullscreen()
    }

    fun closePage(context: Context) {
        // No event is reported here, unlike the show calls; a missing dispatcher means the close
        // request is dropped.
        IpcServiceManager.getService(context.applicationContext, IPlayerEventDispatcher::class.java)
            ?.onClosePage()
    }

}
