package com.bytedance.ttgame.gamelive.player.webview.floating

import com.bytedance.ttgame.gamelive.framework.lifecycle.ServiceLifecycleHelper
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderService

class PlayerProcessRenderService : ViewRenderService() {
  override fun onCreate() {
    // Attached before super.onCreate so the helper is in place first.
    ServiceLifecycleHelper.attach(this)
    super.onCreate()
  }
}
