/*
 * Wraps a listenable WebView so that creation, URL loads, back navigation, reloads, window
 * attachment and destruction are reported to MonitorWebWrapper, but only when MonitorManager was
 * initialized at the time this view was built. Each reporting override calls the wrapper before
 * the WebView's own method, so the report comes before the action takes effect. The client setters
 * always install the given client; they only log a warning when it is not the monitoring subclass
 * or monitoring is inactive.
 */
package com.bytedance.ttgame.gamelive.player.webview.monitor

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWebWrapper
import com.bytedance.ttgame.gamelive.player.webview.listener2.ListenableWebView

/**
 * Description: 监控WebView，具体内容可查看
 * [com.bytedance.ttgame.gamelive.player.webview.monitor.BaseWebViewClient]
 * [com.bytedance.ttgame.gamelive.player.webview.monitor.PlayerWebChromeClient] 类。
 */
open class MonitorWebView : ListenableWebView {

  /**
   * Fixed once in the init block: if MonitorManager is initialized after this view is built, this
   * view still reports nothing.
   */
  private val monitorEnabled: Boolean

  // False while the base class constructor runs; it installs the default clients before init.
  private var constructed = false

  constructor(context: Context) : super(context)

  constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

  constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) :
      super(context, attributeSet, defStyle)

  init {
    monitorEnabled = MonitorManager.isInitialized()
    constructed = true
    if (monitorEnabled) {
      MonitorWebWrapper.onWebViewCreated(this)
    }
  }

  /**
   * While the base constructor is running, monitorEnabled has not been assigned and reads as
   * false, so the check falls back to the live MonitorManager flag.
   */
  private fun monitorActive(): Boolean =
      if (constructed) monitorEnabled else MonitorManager.isInitialized()

  /**
   * Installs the monitoring client subclasses, so the setters below warn about them only when
   * monitoring is inactive.
   */
  override fun setupClients() {
    webViewClient = BaseWebViewClient()
    webChromeClient = PlayerWebChromeClient()
  }

  override fun setWebViewClient(client: WebViewClient) {
    super.setWebViewClient(client)
    // The client is installed whatever its type; a non-monitoring client or inactive monitoring
    // only produces a warning log.
    if (client !is BaseWebViewClient || !monitorActive()) {
      AlogLogger.warn(
          TAG, "WebViewClient should extends from MonitorWebViewClient" +
          ", or monitor is not inited ${monitorActive()}")
    }
  }

  override fun setWebChromeClient(client: WebChromeClient?) {
    super.setWebChromeClient(client)
    if (client !is PlayerWebChromeClient || !monitorActive()) {
      AlogLogger.warn(
          TAG, "WebChromeClient should extends from " +
          "MonitorWebChromeClient, or monitor is not inited ${monitorActive()}")
    }
  }

  /**
   * Both loadUrl overloads report the URL to the wrapper before the load is started.
   */
  override fun loadUrl(url: String) {
    if (monitorEnabled) {
      MonitorWebWrapper.onUrlLoading(this, url)
    }
    super.loadUrl(url)
  }

  override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
    if (monitorEnabled) {
      MonitorWebWrapper.onUrlLoading(this, url)
    }
    super.loadUrl(url, additionalHttpHeaders)
  }

  override fun goBack() {
    if (monitorEnabled) {
      MonitorWebWrapper.onGoBack(this)
    }
    super.goBack()
  }

  override fun reload() {
    if (monitorEnabled) {
      MonitorWebWrapper.onReload(this)
    }
    super.reload()
  }

  override fun destroy() {
    if (monitorEnabled) {
      MonitorWebWrapper.onWebViewDestroyed(this)
    }
    super.destroy()
  }

  override fun onAttachedToWindow() {
    if (monitorEnabled) {
      MonitorWebWrapper.onWebViewAttached(this)
    }
    super.onAttachedToWindow()
  }

  companion object {

    private const val TAG = "MonitorWebView"
  }
}
