/*
 * Receives each non-null message that SubProcessRenderView.onChildMessage forwards from the render
 * process.
 */
package com.bytedance.ttgame.subprocessrenderview

import org.json.JSONObject

/**
 * 渲染进程发送请求回调接口
 */
interface RequestListener {
    fun onRequest(request: JSONObject)
}
