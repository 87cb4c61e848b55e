package com.bytedance.ttgame.gamelive.player.webview.floating

import android.content.Context

interface FloatingController {

  /**
   * The default show only calls FloatingManager.setActivity(); context and url are ignored.
   */
  fun show(context: Context, url: String?) {
    FloatingManager.setActivity()
  }

  fun hide(context: Context, url: String)

  /**
   * 是否正在显示播放器
   */
  fun isShowing(): Boolean
}
