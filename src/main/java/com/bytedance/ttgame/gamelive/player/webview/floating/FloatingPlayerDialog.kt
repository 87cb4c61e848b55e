/*
 * Hosts a SubProcessRenderView full screen and drives it with JSON requests. Construction
 * registers the page-control and input listeners with FloatingManager, adds the render view, and
 * inflates an optional coating layout on top. It then sends either a play or a load_url request.
 * Text typed into the render view's edit text goes out as input_change requests, while text and
 * IME visibility from FloatingManager flow back in. The closed flag is shared by the listeners and
 * lifecycle callbacks, and it stops play, pause and destroy requests once the dialog has closed or
 * switched mode.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingContentLayout
import com.bytedance.ttgame.gamelive.player.webview.PlayerManager
import com.bytedance.ttgame.gamelive.player.webview.bridge.JsbCallback
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerControls
import com.bytedance.ttgame.subprocessrenderview.SubProcessRenderView
import org.json.JSONObject

@SuppressLint("ViewConstructor")
internal class FloatingPlayerDialog(
    context: Context,
    url: String?,
    @LayoutRes coatingLayoutId: Int = 0,
    private val onDismissListener: (() -> Unit)? = null
) : FloatingContentLayout(context) {

    /**
     * Created once per dialog. A play or pause switch releases it; a close sends it a destroy
     * request instead.
     */
    private val floatingView: SubProcessRenderView =
        FloatingManager2.createRenderView(context, 0)

    /**
     * Play switches to the floating player and pause to fullscreen. unMute closes the dialog, and
     * mute does nothing. Each path sets closed first, so onResumed, onPaused and onDestroyed stop
     * sending requests to the released render view.
     */
    private val pageListener = object : PlayerControls {
        override fun play() {
            closed = true
            FloatingManager.setPageControlListener(null)
            FloatingManager2.release(floatingView)
            detach()
            PlayerManager.showFloating(context, FloatingManager.getState())
        }

        override fun unMute() {
            onCloseClick()
        }

        override fun pause() {
            closed = true
            FloatingManager.setPageControlListener(null)
            FloatingManager2.release(floatingView)
            detach()
            PlayerManager.showFullscreen(context)
        }

        override fun mute() {}

    }

    /**
     * Receives the visibility and text pushed through FloatingManager.notifyInputVisibility and
     * notifyInputText.
     */
    private val inputWatcher = object : JsbCallback {
        override fun onJsbResult(result: Boolean) {
            if (result) {
                floatingView.onShowInputMethod()
            } else {
                floatingView.onHideInputMethod()
            }
        }

        override fun onJsbMessage(message: String?) {
            // Setting text here fires the TextWatcher added in init, so the same text is sent back
            // to the render view as an input_change request.
            floatingView.editText.setText(message)
        }

    }

    init {
        FloatingManager.setPageControlListener(pageListener)
        FloatingManager.setInputListener(inputWatcher)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addView(floatingView, params)
        // Each change sends the whole current text, with null sent as an empty string, including
        // changes made by setText in inputWatcher.
        floatingView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val result = JSONObject().apply {
                    put("request", "input_change")
                    put("input_text", s?.toString() ?: "")
                }
                floatingView.finish(result)
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        // Inflated after the render view so the coating sits above it. A value of 0 means no
        // coating.
        if (coatingLayoutId != 0) {
            LayoutInflater.from(context).inflate(coatingLayoutId, this, true)
        }
        // A null or empty url sends {"request":"play"}. Otherwise load_url carries the given url.
        if (url.isNullOrEmpty()) {
            floatingView.finish(JSONObject().put("request", "play"))
        } else {
            floatingView.finish(JSONObject().put("request", "load_url").put("url", url))
        }
    }

    /**
     * Runs the destroy path before notifying the caller's dismiss listener.
     */
    override fun onPrepare() {
        onDestroyed()
        onDismissListener?.invoke()
    }

    override fun onResumed() {
        if (!closed) {
            floatingView.finish(JSONObject().put("request", "play"))
        }
    }

    override fun onPaused() {
        if (!closed) {
            floatingView.finish(JSONObject().put("request", "pause"))
        }
    }

    /**
     * Does not detach. It marks the dialog closed and sends destroy, so a later onDestroyed skips
     * a second destroy request.
     */
    override fun onCloseClick() {
        closed = true
        FloatingManager.setPageControlListener(null)
        FloatingManager2.sendRequest(floatingView, buildDestroyMessage())
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only a back key-down is consumed; key-up and other keys go to super. If the remote
        // process is not alive, the dialog detaches directly instead of sending destroy.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (floatingView.isRemoteProcessAlive()) {
                onCloseClick()
            } else {
                detach()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Set true by every close or mode switch. While it is true, resume, pause and destroy send
     * nothing.
     */
    private var closed = false

    override fun onDestroyed() {
        // The listener is cleared even when the dialog is already closed.
        FloatingManager.setPageControlListener(null)
        if (!closed) {
            FloatingManager2.sendRequest(floatingView, buildDestroyMessage())
        }
    }

    /**
     * Shared by onCloseClick and onDestroyed, so both send an identical destroy request.
     */
    private fun buildDestroyMessage(): JSONObject {
        return JSONObject()
            .put("request", "destroy")
            .put("page_type", 0)
            .put("action_type", 0)
    }
}
