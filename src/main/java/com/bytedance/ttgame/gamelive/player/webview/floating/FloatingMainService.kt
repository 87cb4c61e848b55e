/*
 * Binder stub that wraps each incoming floating-view command in a task object and posts it to a
 * main-thread Handler. The tasks then run on the main thread in the order they were posted, not on
 * the calling binder thread. updateMuteState is the exception: it calls FloatingManager directly.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.os.Handler
import android.os.Looper

internal class FloatingMainService : IFloatingMainService.Stub() {

  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

  override fun closeAllView() {
    mainHandler.post(CloseAllViewsTask)
  }

  override fun closeByType(type: Int) {
    // 0 is the detail dialog, 1 the floating player, 2 the fullscreen panel.
    mainHandler.post(CloseByTypeTask(type))
  }

  override fun showFloating(muteState: Int) {
    mainHandler.post(ShowFloatingTask(muteState))
  }

  override fun showFullscreen() {
    mainHandler.post(ShowFullscreenTask)
  }

  override fun onFloatingBackPress() {
    mainHandler.post(BackPressTask)
  }

  override fun onPageControl(type: Int) {
    mainHandler.post(PageControlTask(type))
  }

  override fun onEditorFocusChange(focus: Boolean) {
    mainHandler.post(EditorFocusTask(focus))
  }

  override fun onEditorTextChange(text: String?) {
    mainHandler.post(EditorTextTask(text))
  }

  /**
   * This call is not posted, so FloatingManager.setState runs on whichever thread delivered the
   * call.
   */
  override fun updateMuteState(muteState: Int) {
    FloatingManager.setState(muteState)
  }
}
