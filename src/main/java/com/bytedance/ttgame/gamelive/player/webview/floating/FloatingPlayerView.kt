/*
 * Borrows a PlayerWebView from PreloadWebViewPool, applies an initial scale and serves as its
 * page-control handler. initialize must run before any other method because playerWebView is
 * lateinit, and release returns the web view to the pool. Play, pause, mute and unmute from the
 * web view are forwarded over IPC to IFloatingMainService as codes 3, 2, 1 and 0. Each forward is
 * dropped when the service lookup returns null. The IME hook result and the display-mode results
 * are reported through SDKEventReporter.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.content.Context
import android.os.Build
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import com.bytedance.ttgame.gamelive.framework.monitor.toJson
import com.bytedance.ttgame.gamelive.player.base.lifecycle.AspectRatioFrameLayout
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerControls
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager
import com.bytedance.ttgame.gamelive.player.webview.performance.precreate.PreloadWebViewPool
import com.bytedance.ttgame.subprocessrenderview.ImeBridge

class FloatingPlayerView(
    context: Context
) : AspectRatioFrameLayout(context), PlayerControls {

    private lateinit var playerWebView: PlayerWebView

    private var initialized = false

    fun initialize(scaleCoefficient: Float) {
        if (initialized) {
            throw IllegalStateException("This PlayerView has already been initialized.")
        }
        val context = context
        playerWebView = PreloadWebViewPool.obtain(context)
        addView(playerWebView, -1, -1)
        // The flag becomes true only when the pooled web view already reports the player ready,
        // and in that case initWebView is skipped.
        if (playerWebView.isPlayerReady()) {
            initialized = true
        }
        if (!initialized) {
            playerWebView.initWebView()
        }
        setInitialScale(scaleCoefficient)
        // When the IME bridge supports this web view, the web view stops handling input events
        // itself. The result is reported either way.
        val isImeHookEnable = ImeBridge.isImeSupported(playerWebView)
        playerWebView.setShouldHandleInputEvent(!isImeHookEnable)
        reportHookResult(isImeHookEnable)
    }

    fun handlePageControl(displayMode: Int) {
        playerWebView.setDisplayMode(displayMode)
        // Page control is only handled in display modes 0 and 2
        if (displayMode == 2 || displayMode == 0) {
            // Registering this view routes the web view's play, pause, mute and unmute calls to
            // the IPC methods below.
            playerWebView.setPageControlHandler(this)
        } else {
            playerWebView.setPageControlHandler(null)
        }
        reportFloatingResult(displayMode)
    }

    private fun setInitialScale(scaleCoefficient: Float) {
        // A coefficient of 1.0 leaves the web view's default scale untouched.
        if (scaleCoefficient == 1.0f) {
            return
        }
        // Gives a percentage truncated by toInt. For example, density 3.0 with coefficient 1.5
        // gives 3.0*100/1.5 = 200, and density 2.0 with coefficient 0.5 gives 400.
        val initialScale =
            (resources.displayMetrics.density * 100 / scaleCoefficient).toInt()
        playerWebView.setInitialScale(initialScale)
    }

    /**
     * Mode 1 reports floating_result and mode 2 reports fullscreen_result. Mode 0 and all other
     * modes report nothing.
     */
    private fun reportFloatingResult(displayMode: Int) {
        if (displayMode == 1) {
            SDKEventReporter.reportSuccess("floating_result", null, null, null)
        }
        if (displayMode == 2) {
            SDKEventReporter.reportSuccess("fullscreen_result", null, null, null)
        }
    }

    /**
     * Clears the handler first so page-control callbacks stop reaching this view before the web
     * view goes back to the pool.
     */
    fun release() {
        playerWebView.setPageControlHandler(null)
        removeView(playerWebView)
        PreloadWebViewPool.recycle(playerWebView)
        // remove event listeners
        playerWebView.clearEventListeners()
    }

    fun getPlayWebView(): PlayerWebView {
        return playerWebView
    }

    /**
     * Code 3 is the value FloatingManager.notifyPageControl maps to play.
     */
    override fun play() {
        val service = IpcServiceManager.getService(
            context,
            IFloatingMainService::class.java
        )
        service?.onPageControl(3)
    }

    override fun pause() {
        val service = IpcServiceManager.getService(
            context,
            IFloatingMainService::class.java
        )
        service?.onPageControl(2)
    }

    override fun mute() {
        val service = IpcServiceManager.getService(
            context,
            IFloatingMainService::class.java
        )
        service?.onPageControl(1)
    }

    override fun unMute() {
        val service = IpcServiceManager.getService(
            context,
            IFloatingMainService::class.java
        )
        service?.onPageControl(0)
    }

    private fun reportHookResult(imeHookResult: Boolean) {
        SDKEventReporter.reportSuccess(
            "hook_ims",
            toJson("result" to imeHookResult),
            null,
            toJson(
                "model" to Build.MODEL,
                "os_api" to Build.VERSION.SDK_INT
            )
        )
    }


}
