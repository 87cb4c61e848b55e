package com.bytedance.ttgame.gamelive.player.webview.floating

import android.os.Bundle
import com.bytedance.ttgame.gamelive.framework.lifecycle.ServiceLifecycleHelper
import com.bytedance.ttgame.subprocessrenderview.internal.activity.ViewRenderActivity

class Upper30PlayerProcessRenderActivity : ViewRenderActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Attached before super.onCreate so the helper is in place before base setup runs.
    ServiceLifecycleHelper.attach(this)
    super.onCreate(savedInstanceState)
  }
}
