package com.bytedance.ttgame.gamelive.player.webview.floating

import org.qiyi.video.svg.Andromeda

internal object ShowFullscreenTask : Runnable {
  override fun run() {
    // Fullscreen is shown by hiding the floating window, using the application context.
    val context = Andromeda.getAppContext()
    FloatingManager.hideFloating(context)
  }
}
