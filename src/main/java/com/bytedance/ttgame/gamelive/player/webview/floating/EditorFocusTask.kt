/*
 * Runnable that passes the editor focus flag to FloatingManager as input visibility.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

internal class EditorFocusTask(private val focus: Boolean) : Runnable {
  override fun run() {
    FloatingManager.notifyInputVisibility(focus)
  }
}
