/*
 * ViewRenderService that runs SplitCompatInstaller on itself when it is created.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import com.bytedance.ttgame.gamelive.framework.util.SplitCompatInstaller
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderService

class PlayerProcessRenderService : ViewRenderService() {
  override fun onCreate() {
    // This must come before super.onCreate so the base service starts with it installed.
    SplitCompatInstaller.installSplitCompat(this)
    super.onCreate()
  }
}
