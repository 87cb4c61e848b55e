/*
 * Runnable that forwards editor text, which may be null, to FloatingManager.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

internal class EditorTextTask(private val text: String?) : Runnable {
  override fun run() {
    FloatingManager.notifyInputText(text)
  }
}
