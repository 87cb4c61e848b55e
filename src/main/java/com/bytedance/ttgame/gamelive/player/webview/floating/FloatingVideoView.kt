/*
 * Embeds a render view from FloatingManager2 (created with 1) that fills this floating layout, and
 * forwards lifecycle and button events to it as JSON requests. Resume and pause send play and
 * pause, while destroy and prepare send a destroy message with page_type 1. Close, back and
 * full-screen first check whether the remote process is alive. If it is, they set dismissed, then
 * send a destroy or release with a report_event, possibly detach and show another surface, and
 * report average FPS; if not, they only detach.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import com.bytedance.ttgame.gamelive.framework.monitor.toJson
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingContentLayout
import com.bytedance.ttgame.gamelive.player.webview.PlayerManager
import com.bytedance.ttgame.subprocessrenderview.SubProcessRenderView
import org.json.JSONObject

class FloatingVideoView(context: Context) : FloatingContentLayout(context) {
    /**
     * Set once a button has handed the render view off. After that, onResumed, onPaused and
     * onDestroyed send nothing, so the remote side never gets a play, a pause or a second destroy
     * after the hand-off.
     */
    private var dismissed = false
    private var fullscreen = false
    private var exitRequested = false

    /**
     * Created with 1, the same number the destroy messages send as page_type.
     */
    private val renderView: SubProcessRenderView = FloatingManager2.createRenderView(context, 1)

    init {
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

    /**
     * Sends action 0 with empty button text. The dismissed check keeps a hand-off followed by
     * teardown from sending a second destroy or reporting FPS twice.
     */
    override fun onDestroyed() {
        if (!dismissed) {
            FloatingManager2.sendRequest(renderView, buildDestroyMessage(action = 0))
            reportFps()
        }
    }

    /**
     * dismissed is set before the request, so any later onDestroyed sends nothing. With a dead
     * remote process only detach runs: no message and no FPS report.
     */
    override fun onCloseClick() {
        if (renderView.isRemoteProcessAlive()) {
            dismissed = true
            FloatingManager2.sendRequest(renderView,
                buildDestroyMessage(action = 0,
                    button = context.getString(R.string.game_live_floating_btn_text_close)))
            reportFps()
        } else {
            detach()
        }
    }

    override fun onBackClick() {
        if (renderView.isRemoteProcessAlive()) {
            dismissed = true
            exitRequested = true
            // If a floating is already showing, the view is released with a report_event
            // (action_type 1) and swapped for FloatingManager's floating. Otherwise a destroy with
            // action 1 is sent and this view stays attached.
            if (FloatingManager.isFloatingShowing()) {
                FloatingManager2.release(renderView, JSONObject()
                    .put("request", "report_event")
                    .put("action_type", 1)
                    .put("button_text", context.getString(R.string.game_live_floating_btn_text_back)))

                detach()
                FloatingManager.showFloating(context)
            } else {
                FloatingManager2.sendRequest(renderView,
                    buildDestroyMessage(action = 1,
                        button = context.getString(R.string.game_live_floating_btn_text_back)))
            }
            reportFps()
        } else {
            detach()
        }
    }

    override fun onFullScreenClick() {
        if (renderView.isRemoteProcessAlive()) {
            dismissed = true
            fullscreen = true
            // Released with a report_event (action_type 2) before detaching, then the full-screen
            // player is opened.
            FloatingManager2.release(renderView, JSONObject()
                .put("request", "report_event")
                .put("action_type", 2)
                .put("button_text", context.getString(R.string.game_live_floating_btn_text_fullscreen)))

            detach()
            PlayerManager.showFullscreen(context)
            reportFps()
        } else {
            detach()
        }
    }

    /**
     * Mute and unmute are not gated by dismissed, so they are sent even after a hand-off.
     */
    override fun onMute() {
        renderView.finish(JSONObject().apply {
            put("request", "mute")
        })
    }

    override fun onUnmute() {
        renderView.finish(JSONObject().apply {
            put("request", "un_mute")
        })
    }

    /**
     * Prepare tears down exactly as onDestroyed does, including its dismissed guard.
     */
    override fun onPrepare() {
        onDestroyed()
    }

    /**
     * For example, action = 1 with the back text gives
     * {"page_type":1,"request":"destroy","action_type":1,"button_text":<back text>}. Lifecycle
     * teardown leaves button at its empty default.
     */
    private fun buildDestroyMessage(action: Int, button: String = "") = JSONObject().apply {
        put("page_type", 1)
        put("request", "destroy")
        put("action_type", action)
        put("button_text", button)
    }

    /**
     * averageFPS is read when this is called, which in every caller is after the request has gone
     * out.
     */
    private fun reportFps() = SDKEventReporter.report("floating_fps",
        metric = toJson("average_fps" to renderView.averageFPS)
    )

    // Touches are never consumed here
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = false
    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
