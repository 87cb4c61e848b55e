/*
 * Keeps a one-way flag for web monitoring setup through MonitorWebWrapper, which MonitorWebView
 * reads when it is built.
 */
package com.bytedance.ttgame.gamelive.player.webview.monitor

import android.app.Application
import com.bytedance.ttgame.gamelive.framework.depend.MonitorConfig
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWebWrapper

object MonitorManager {

  private const val TAG = "HybridMonitorManager"

  private var initialized = false

  fun isInitialized() = initialized

  fun init(application: Application, monitorConfig: MonitorConfig) {
    if (initialized) {
      return
    }
    MonitorWebWrapper.init(application, monitorConfig)
    // The flag is set only when the wrapper reports a delegate, so a call that finds none leaves
    // init open for a later retry.
    if (MonitorWebWrapper.hasDelegate()) {
      initialized = true
    }
  }
}
