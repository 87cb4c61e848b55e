package com.bytedance.ttgame.gamelive.player.webview

import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.gamelive.framework.Logger
import com.bytedance.ttgame.gamelive.framework.monitor.ApmMonitor
import org.json.JSONObject

/**
 * Called across processes; all handling is moved onto the main thread.
 */
internal class IPCReportInterceptor : IIPCReportInterceptor.Stub() {
  private val TAG = "IPCReportInterceptor"
  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

  override fun onReport(eventName: String?, eventType: String?, containerType: String?, logType: String?) {
    // A null or malformed logType makes JSONObject throw; runCatching logs it so the main thread
    // never crashes.
    mainHandler.post{
      runCatching {
        Logger.info(TAG, "onReport on mainProcess" + eventName)
        ApmMonitor.monitorEvent(eventName, null, null, JSONObject(logType))
      }.getOrElse {
        Logger.error(TAG, "ApmAgent.monitorEvent fail", it)
      }
    }
  }
}
