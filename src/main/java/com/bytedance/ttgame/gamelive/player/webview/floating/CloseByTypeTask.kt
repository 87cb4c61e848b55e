/*
 * Runnable that dismisses one floating window picked by an integer type; any value other than 0, 1
 * or 2 does nothing.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import com.bytedance.ttgame.gamelive.player.base.floating.FloatingWindows

internal class CloseByTypeTask(
  private val type: Int
) : Runnable {

  override fun run() {
    when (type) {
      0 -> FloatingWindows.dismissDetailPlayer()
      1 -> FloatingWindows.dismissFloatingPlayer()
      2 -> FloatingWindows.dismissFloatingContent()
    }
  }
}
