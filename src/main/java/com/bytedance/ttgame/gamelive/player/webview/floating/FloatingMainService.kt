package com.bytedance.ttgame.gamelive.player.webview.floating

import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.gamelive.player.base.view.ViewCloser
import org.qiyi.video.svg.Andromeda

/**
 * Each call arrives on a binder thread and is posted to the main thread, where the view work runs.
 */
internal class FloatingMainService : IFloatingMainService.Stub() {

  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

  override fun closeAllView() {
    mainHandler.post { FloatingViewManager.closeAllViews() }
  }

  override fun closeByType(type: Int) {
    mainHandler.post {
      // Codes other than 0, 1 and 2 are silently ignored.
      when (type) {
        0 -> ViewCloser.closeFloating()
        1 -> ViewCloser.closeFullscreen()
        2 -> ViewCloser.closeDialog()
      }
    }
  }

  override fun showFloating(muteState: Int) {
    mainHandler.post { FloatingViewManager.showFloating(muteState) }
  }

  override fun showFullscreen() {
    mainHandler.post { FloatingViewManager.showFullscreen(Andromeda.getAppContext()) }
  }

  override fun onFloatingBackPress() {
    mainHandler.post { FloatingViewManager.onBackPress(Andromeda.getAppContext()) }
  }

  override fun onPageControl(type: Int) {
    mainHandler.post { FloatingViewManager.onPageControl(type) }
  }

  override fun onEditorFocusChange(focus: Boolean) {
    mainHandler.post { FloatingViewManager.onEditorFocusChange(focus) }
  }

  override fun onEditorTextChange(text: String?) {
    mainHandler.post { FloatingViewManager.onEditorTextChange(text) }
  }

  /**
   * Runs directly on the calling binder thread, not posted like the other calls.
   */
  override fun updateMuteState(muteState: Int) {
    FloatingViewManager.updateMuteState(muteState)
  }
}
