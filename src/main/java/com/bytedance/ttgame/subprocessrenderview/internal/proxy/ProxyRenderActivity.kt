/*
 * Hosts SubprocessViewRenderer instances, one per vid, in a fullscreen activity that moves its
 * task to the back each time it resumes. An intent's server_id opens an IpcChannel, and its vid
 * finds or creates a renderer in the shared renderActivityMap. Channel messages are JSON with
 * type, vid, send_time and data; they go to the renderer for that vid, or are queued in
 * SubprocessViewRenderer.pendingActions while it does not exist. A destroy message drops one
 * renderer and finishes the activity once none are left, and onDestroy tears down the rest, the
 * input proxy and the channel.
 */
package com.bytedance.ttgame.subprocessrenderview.internal.proxy

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.subprocessrenderview.internal.ContainerLayout
import com.bytedance.ttgame.subprocessrenderview.internal.SubprocessViewRenderer
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderSocket.IpcChannel
import com.bytedance.ttgame.subprocessrenderview.internal.input.InputConnectionProxy
import java.lang.ref.WeakReference
import org.json.JSONObject

open class ProxyRenderActivity : Activity() {

    companion object {
        private const val TAG = "ProxyRenderActivity"

        /**
         * Weak, so this static field does not keep a finished activity alive; it is cleared in
         * onDestroy.
         */
        private var activityRef: WeakReference<ProxyRenderActivity>? = null
        /**
         * Held in the companion, so every instance shares it, and any instance's onDestroy empties
         * all of it.
         */
        val renderActivityMap = HashMap<String, SubprocessViewRenderer>()
        /**
         * Null before the first onCreate, after onDestroy, or once the activity has been
         * collected.
         */
        fun getCurrentActivity(): ProxyRenderActivity? = activityRef?.get()
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var containerLayout: ContainerLayout
        private set

    /**
     * Replaced by connectSocket only when it is absent or no longer connected.
     */
    var socketClient: IpcChannel? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the flags are set before any content
        // is added.
        applyFullscreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_render)
        activityRef = WeakReference(this)

        containerLayout = requireViewById(R.id.container)
        connectSocket(intent)
        InputConnectionProxy.initialize(this)

        // Unlike onNewIntent, the first intent always goes to handleIntent, even when a renderer
        // for this vid is already in the shared map; a missing vid skips it.
        getOrCreateRenderActivity(intent.getStringExtra("vid"))?.handleIntent(intent)
    }

    private fun applyFullscreen() {
        // Lollipop and later get immersive sticky mode with content laid out behind both bars;
        // older versions only hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Marks the window as focused and in touch mode from the app side; the call needs
            // KitKat, hence the check.
            window.setLocalFocus(true, true)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        connectSocket(intent)
        // A renderer created by this intent gets handleIntent, one that already existed gets
        // handleNewIntent; a null intent or a missing vid does nothing.
        getOrCreateRenderActivity(intent?.getStringExtra("vid")) { justCreate, activity ->
            if (justCreate) {
                activity.handleIntent(intent)
            } else {
                activity.handleNewIntent(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Sends the task to the back on every resume while the renderers stay alive; any
            // failure is only printed.
            moveTaskToBack(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // Zero for both resources turns off the exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each renderer gets onDestroy before it is removed. Removing through the iterator lets the
        // map be emptied while it is being walked.
        val iterator = renderActivityMap.iterator()
        while (iterator.hasNext()) {
            iterator.next().value.onDestroy()
            iterator.remove()
        }
        renderActivityMap.clear()
        InputConnectionProxy.release(this)
        activityRef = null
        socketClient?.stop()
    }

    /**
     * Returns null only for a null vid. The Boolean is true when this call created the renderer: a
     * first intent for vid "a" passes true, a second one for "a" passes false.
     */
    private fun getOrCreateRenderActivity(
            vid: String?,
            createCallback: ((Boolean, SubprocessViewRenderer) -> Unit)? = null
    ): SubprocessViewRenderer? {
        if (vid == null) {
            return null
        }
        var activity = findRenderActivity(vid)
        if (activity == null) {
            activity = SubprocessViewRenderer(vid, this)
            // Stored before the callback runs, so code called from it can already find this
            // renderer by vid.
            renderActivityMap[vid] = activity
            createCallback?.invoke(true, activity)
        } else {
            createCallback?.invoke(false, activity)
        }
        return activity
    }

    private fun connectSocket(intent: Intent?) {
        // A null intent or a missing extra gives -1, and any negative id leaves the current
        // channel as it is.
        val serverId = intent?.getIntExtra("server_id", -1) ?: -1
        if (serverId < 0) {
            return
        }
        // A connected channel is kept even when the intent names a different server_id.
        if (socketClient == null || socketClient?.isConnected == false) {
            // The lambda runs once per incoming message string; failures in parsing or in a
            // handler are logged, not rethrown.
            socketClient = IpcChannel(this, serverId) {
                try {
                    val jsonObject = JSONObject(it)
                    // A message without a known type matches no branch and is dropped; a missing
                    // send_time reads as 0 and missing data as null.
                    val type = jsonObject.optString("type")
                    val sendTime = jsonObject.optLong("send_time")
                    val message = jsonObject.optJSONObject("data")
                    val vid = jsonObject.optString("vid")
                    Log.i(TAG, "handleSocketMessage: $type")
                    when (type) {
                        "request" -> useRenderActivity(vid) { activity ->
                            activity.handleRenderEvent(sendTime, message)
                        }
                        "destroy" -> {
                            // The renderer handles destroy first, then its view is unbound while
                            // the map entry still makes it findable, and only then is the entry
                            // removed.
                            useRenderActivity(vid) { activity ->
                                activity.handleDestroy(sendTime, message)
                            }
                            findTargetView(vid)?.let {
                                InputConnectionProxy.unbindView(it)
                            }
                            renderActivityMap.remove(vid)
                            // Finishing once the last renderer is gone lets onDestroy stop the
                            // channel and release the input proxy.
                            if (renderActivityMap.isEmpty()) {
                                finish()
                            }
                        }
                        "reset_fps" -> useRenderActivity(vid) { activity ->
                            activity.handleFrameSync(sendTime, message)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "handleSocketMessage failed", e)
                }
            }.apply { connect() }
        }
    }

    /**
     * Nothing is sent while no channel exists.
     */
    fun showInputMethod() {
        // If the focused view is not under a renderer's view, vid is null and JSONObject.put
        // leaves the key out.
        val vid = focusedVid()
        socketClient?.write(
            (JSONObject()
                .put("type", "show_input_method")
                .put("vid", vid))
                .toString(),
            false)
    }

    /**
     * Walks up from the focused view through findVidByView, so focus anywhere inside a renderer's
     * view yields that renderer's vid.
     */
    private fun focusedVid(): String? {
        // No view may have the focus.
        val focused: View? = containerLayout.findFocus()
        return findVidByView(focused)
    }

    /**
     * Same message shape as showInputMethod, with only the type changed.
     */
    fun hideInputMethod() {
        socketClient?.write(
            (JSONObject()
                .put("type", "hide_input_method")
                .put("vid", focusedVid()))
                .toString(),
            false)
    }
}
