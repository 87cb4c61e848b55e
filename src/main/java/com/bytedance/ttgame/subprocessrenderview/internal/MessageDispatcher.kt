/*
 * Parses each JSON text message from the render process and routes it, by its "type" field, to the
 * RenderCallback stored in ViewRenderProxy.sCallbacks under its "vid" field.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

import org.json.JSONObject

/**
 * Forwards messages from the render process to the callback registered for their view id.
 */
internal object MessageDispatcher:Function1<String, Unit> {
    override fun invoke(msg: String) {
        // Malformed text makes the JSONObject constructor throw JSONException, and this method
        // does not catch it.
        JSONObject(msg).run {
            val uid = optString("vid")
            // Unknown types, and ids with no registered callback, are dropped silently.
            when(optString("type")){
                "send_fps" -> {
                    // optDouble yields NaN for a missing field, so NaN can reach onFpsReport; the
                    // current rate is passed first and the average second.
                    val aFps = optDouble("average_fps").toFloat()
                    val cFps = optDouble("current_fps").toFloat()
                    ViewRenderProxy.sCallbacks[uid]?.onFpsReport(cFps, aFps)
                }
                "send_pid" -> {
                    // optInt yields 0 when pid is absent.
                    val pid = optInt("pid")
                    ViewRenderProxy.sCallbacks[uid]?.onPid(pid)
                }
                "child_to_main" -> {
                    ViewRenderProxy.sCallbacks[uid]?.onChildMessage(optJSONObject("data"))
                }
                "show_input_method" -> {
                    ViewRenderProxy.sCallbacks[uid]?.onShowInputMethod()
                }
                "hide_input_method" -> {
                    ViewRenderProxy.sCallbacks[uid]?.onHideInputMethod()
                }
                "destroy" -> {
                    ViewRenderProxy.sCallbacks[uid]?.onDestroy()
                }
            }
        }
    }
}
