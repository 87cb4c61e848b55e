package com.bytedance.ttgame.gamelive.player.webview.floating

import android.app.Activity
import android.content.Context

interface FloatingController {

  /**
   * The default show hands an Activity context to FloatingManager as the game activity; url is
   * ignored.
   */
  fun show(context: Context, url: String?) {
    (context as? Activity)?.let { FloatingManager.setActivity(it) }
  }

  fun hide(context: Context, url: String?)

  /**
   * 是否正在显示播放器
   */
  fun isShowing(): Boolean
}
