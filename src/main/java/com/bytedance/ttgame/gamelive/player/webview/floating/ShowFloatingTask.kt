/*
 * Runnable that opens the player through FloatingManager with the given mute state.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

internal class ShowFloatingTask(
  private val muteState: Int,
) : Runnable {

  override fun run() {
    FloatingManager.openPlayer(muteState)
  }
}
