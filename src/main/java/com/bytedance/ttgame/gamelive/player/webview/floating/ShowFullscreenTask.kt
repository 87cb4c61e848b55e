/*
 * Runnable that opens the floating panel through FloatingManager.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating


internal object ShowFullscreenTask : Runnable {
  override fun run() {
    FloatingManager.openFloatingPanel()
  }
}
