/*
 * Runnable that asks FloatingManager to show the floating view, using the application context from
 * Andromeda.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import org.qiyi.video.svg.Andromeda

internal object BackPressTask : Runnable {
  override fun run() {
    val context = Andromeda.getAppContext()
    FloatingManager.showFloating(context)
  }
}
