/*
 * Consumes every long click by returning true, so the view's own long-press handling never runs.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.view.View

internal object LongClickBlocker : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }

}
