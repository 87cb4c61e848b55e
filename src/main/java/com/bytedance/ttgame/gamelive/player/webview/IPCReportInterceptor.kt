/*
 * Binder stub that receives report calls and handles each one on the main thread. It logs the
 * event and forwards it to MonitorWrapper, catching any failure.
 */
package com.bytedance.ttgame.gamelive.player.webview

import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWrapper
import org.json.JSONObject

internal class IPCReportInterceptor : IIPCReportInterceptor.Stub() {
  private val TAG = "IPCReportInterceptor"
  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

  override fun onReport(eventName: String?, eventType: String?, containerType: String?, logType: String?) {
    mainHandler.post{
      runCatching {
        AlogLogger.info(TAG, "onReport on mainProcess" + eventName)
        // logType must be JSON object text. If parsing or reporting throws, getOrElse logs the
        // error instead.
        MonitorWrapper.reportEvent(eventName, null, null, JSONObject(logType))
      }.getOrElse {
        AlogLogger.error(TAG, "ApmAgent.monitorEvent fail", it)
      }
    }
  }
}
