package com.bytedance.ttgame.subprocessrenderview.internal.proxy

import android.view.View
import com.bytedance.ttgame.subprocessrenderview.internal.SubprocessViewRenderer

/** The vid of the renderer whose root view is the given view or holds it (the focused input). */
fun findVidByView(view: View?): String? {
    return generateSequence(view) { it.parent as? View }.firstNotNullOfOrNull { v ->
        ProxyRenderActivity.renderActivityMap.entries.firstOrNull { it.value.getRenderView() == v }?.key
    }
}

fun findRenderActivity(vid: String): SubprocessViewRenderer? {
    return ProxyRenderActivity.renderActivityMap[vid]
}

/**
 * Runs the action now if the renderer exists. Otherwise it is appended to the vid's pending list,
 * so queued actions keep their arrival order.
 */
fun useRenderActivity(vid: String, action: (SubprocessViewRenderer)-> Unit) {
    findRenderActivity(vid)?.let {
        action(it)
    } ?: run {
        // Queue the action until the renderer for this vid exists
        val pendingAction = SubprocessViewRenderer.pendingActions[vid] ?: ArrayList()
        pendingAction.add(action)
        SubprocessViewRenderer.pendingActions[vid] = pendingAction
    }
}

fun findTargetView(vid: String): View? {
    return findRenderActivity(vid)?.getRenderView()
}
