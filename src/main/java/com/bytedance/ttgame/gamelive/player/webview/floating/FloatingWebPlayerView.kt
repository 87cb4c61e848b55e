/*
 * Hosts a render view from FloatingManager2 (created with 2) inside a floating layout and
 * registers a PlayerControls callback with FloatingManager so page controls can end it. Play and
 * back release the render view, detach, and open the player floating with FloatingManager's
 * current state. Mute either swaps to an already showing floating or sends a destroy with action
 * 1. Each hand-off sets dismissed, so later lifecycle calls send nothing.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.content.Context
import android.widget.FrameLayout
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import com.bytedance.ttgame.gamelive.framework.monitor.toJson
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingContentLayout
import com.bytedance.ttgame.gamelive.player.webview.PlayerManager
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerControls
import com.bytedance.ttgame.subprocessrenderview.SubProcessRenderView
import org.json.JSONObject

class FloatingWebPlayerView(context: Context) : FloatingContentLayout(context) {
    private var dismissed = false

    private val renderView: SubProcessRenderView = FloatingManager2.createRenderView(context, 2)
    /**
     * Registered in init. play and mute clear the listener first, so no further control calls
     * reach this view after it has handed off.
     */
    private val callback = object : PlayerControls {
        override fun play() {
            dismissed = true
            FloatingManager.setPageControlListener(null)
            FloatingManager2.release(renderView)

            detach()
            PlayerManager.showFloating(context, FloatingManager.getState())
            reportFps()
        }

        override fun mute() {
            dismissed = true
            FloatingManager.setPageControlListener(null)
            // This uses the same choice as the video view's back button, but the message carries
            // no button text.
            if (FloatingManager.isFloatingShowing()) {
                FloatingManager2.release(renderView)

                detach()
                FloatingManager.showFloating(context)
            } else {
                FloatingManager2.sendRequest(renderView, buildDestroyMessage(action = 1))
            }
            reportFps()
        }

        // These are ignored; pausing still reaches the render view through onPaused.
        override fun pause() {}
        override fun unMute() {}
    }

    init {
        FloatingManager.setPageControlListener(callback)
        this.addView(renderView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun onResumed() {
        if (!dismissed) {
            renderView.finish(JSONObject().apply {
                put("request", "play")
            })
        }
    }

    override fun onPaused() {
        if (!dismissed) {
            renderView.finish(JSONObject().apply {
                put("request", "pause")
            })
        }
    }

    override fun onPrepare() {
        onDestroyed()
    }

    /**
     * The listener is cleared even after dismissed, so a registration left by back is removed.
     * Only the destroy and the FPS report depend on dismissed.
     */
    override fun onDestroyed() {
        FloatingManager.setPageControlListener(null)
        if (!dismissed) {
            FloatingManager2.sendRequest(renderView, buildDestroyMessage(action = 0))
            reportFps()
        }
    }

    /**
     * This always reopens the player floating without checking for a showing floating, and it
     * leaves the listener registered; play, mute and onDestroyed clear it.
     */
    override fun onBackClick() {
        if (renderView.isRemoteProcessAlive()) {
            dismissed = true
            FloatingManager2.release(renderView)

            detach()
            PlayerManager.showFloating(context, FloatingManager.getState())
            reportFps()
        } else {
            detach()
        }
    }

    /**
     * There is no button_text here. For example, action 0 gives
     * {"request":"destroy","page_type":2,"action_type":0}.
     */
    private fun buildDestroyMessage(action: Int) = JSONObject().apply {
        put("request", "destroy")
        put("page_type", 2)
        put("action_type", action)
    }

    private fun reportFps() = SDKEventReporter.report("floating_fps",
        metric = toJson("average_fps" to renderView.averageFPS)
    )
}
