/*
 * Runnable that tells FloatingManager to close all floating views.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

internal object CloseAllViewsTask : Runnable {

  override fun run() {
    FloatingManager.closeAll()
  }
}
