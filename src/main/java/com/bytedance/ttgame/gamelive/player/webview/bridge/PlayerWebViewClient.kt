/*
 * Serves the player page's requests from an optional GeckoDepend offline source, blocks navigation
 * to blacklisted URL prefixes and reports page load results. The GeckoDepend class is set in the
 * companion object, and each new client creates and initialises its own accessor from it. The
 * first response served from that source marks the page offline. Between initOfflineCache and
 * releaseOfflineCache, hits and misses for static resources are fed into a GeckoHitCalculator.
 * onPageStarted stores a start time that onPageFinished turns into the cost of
 * livewatch_load_result.
 */
package com.bytedance.ttgame.gamelive.player.webview.bridge

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.depend.GeckoDepend
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWebWrapper
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import com.bytedance.ttgame.gamelive.framework.monitor.toJson
import com.bytedance.ttgame.gamelive.player.webview.gecko.GeckoHitCalculator
import com.bytedance.ttgame.gamelive.player.webview.monitor.BaseWebViewClient
import java.util.concurrent.TimeUnit

open class PlayerWebViewClient : BaseWebViewClient {

  companion object {

    /**
     * Shared by all clients; only clients constructed after setGeckoClass get an accessor.
     */
    private var geckoClass: Class<out GeckoDepend>? = null
    private val defaultUrlBlackList =
        listOf(
            "https://m.youtube.com",
            "https://www.youtube.com",
            "http://www.facebook.com",
            "https://www.facebook.com",
            "https://m.facebook.com",
            "https://twitter.com",
            "https://youtu.be",
            "https://support.google.com",
            "https://live.qq.com"
        )

    fun getGeckoClass(): Class<out GeckoDepend>? = geckoClass

    fun setGeckoClass(clazz: Class<out GeckoDepend>?) {
      geckoClass = clazz
    }
  }

  /**
   * The System.nanoTime value of the last onPageStarted. It is null until the first start and is
   * not cleared when a page finishes.
   */
  private var pageStartTime: Long? = null

  private var geckoAccessor: GeckoDepend? = null

  fun getGeckoAccessor(): GeckoDepend? = geckoAccessor

  fun setGeckoAccessor(accessor: GeckoDepend?) {
    this.geckoAccessor = accessor
  }

  /**
   * Keeps the is_offline category from being written more than once per client.
   */
  private var offlineReported = false

  private var offlineCache: GeckoHitCalculator? = null
  private val resourceExtensions = listOf("html", "htm", "css", "js", "jpeg", "jpg", "png", "ico")

  private val TAG = "PlayerWebViewClient"
  private val urlBlackList: List<String>

  /**
   * @param urlBlackList 不需要使用webview加载的url
   * */
  constructor(
      urlBlackList: List<String>? = null,
      ctx: Context
  ) : super() {
    // newInstance needs a public no-argument constructor. Any failure there or in init is logged
    // rather than thrown, so the client is still built.
    this.urlBlackList = urlBlackList ?: defaultUrlBlackList
    geckoClass?.let {
      try {
        geckoAccessor = it.newInstance()
        geckoAccessor?.init(ctx)
      } catch (ex: Throwable) {
        AlogLogger.error(TAG, "gecko depend init fail", ex)
      }
    }
  }

  override fun shouldInterceptRequest(
      view: WebView?,
      request: WebResourceRequest?
  ): WebResourceResponse? {
    return interceptRequest(view, request?.url?.toString())
  }

  override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
    return interceptRequest(view, url)
  }

  private fun interceptRequest(view: WebView?, url: String?): WebResourceResponse? {
    var response: WebResourceResponse? = null
    try {
      response = geckoAccessor?.interceptRequest(view, url)
      if (response != null && view != null) {
        markOffline(view)
      }
    } catch (ex: Throwable) {
      AlogLogger.error(TAG, "gecko shouldInterceptRequest fail ", ex)
    }
    if (hasResourceExtension(url ?: "")) {
      offlineCache?.recordHit(url ?: "", response != null)
    }
    return response
  }

  private fun markOffline(webView: WebView) {
    if (offlineReported) return
    offlineReported = true
    MonitorWebWrapper.putCategory(webView, "is_offline", 1)
  }

  private fun hasResourceExtension(url: String): Boolean {
    return resourceExtensions.any { url.endsWith(".$it") }
  }

  override fun shouldOverrideUrlLoading(
      view: WebView?, request: WebResourceRequest?
  ): Boolean {
    val url = request?.url?.toString()
    if (isBlacklisted(url)) {
      return true
    }
    return super.shouldOverrideUrlLoading(view, request)
  }

  override fun shouldOverrideUrlLoading(
      view: WebView?, url: String?
  ): Boolean {
    if (isBlacklisted(url)) {
      return true
    }
    return super.shouldOverrideUrlLoading(view, url)
  }

  private fun isBlacklisted(url: String?): Boolean {
    return urlBlackList.any { url?.startsWith(it) == true }
  }

  /**
   * The cost is 0 ms when no start was seen. Blank and about:blank URLs are not reported. Any
   * other finish is reported with code 0, even if onReceivedError has fired for that load.
   */
  override fun onPageFinished(view: WebView?, url: String?) {
    super.onPageFinished(view, url)
    val costInMs = pageStartTime?.let {
      TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - it)
    } ?: 0L
    // 不上报 html 为空的情况
    if ("about:blank" == url || url.isNullOrEmpty()) return

    val message = "SUCCESS"
    AlogLogger.info(TAG, "livewatch_load_result cost $costInMs")
    SDKEventReporter.report(
        "livewatch_load_result",
        toJson(
            "code" to "0",
            "message" to message
        ),
        toJson(
            "cost" to costInMs
        ),
        null
    )
  }

  override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    super.onPageStarted(view, url, favicon)
    pageStartTime = System.nanoTime()
  }

  override fun onReceivedError(
      view: WebView?,
      errorCode: Int,
      description: String?,
      failingUrl: String?
  ) {
    super.onReceivedError(view, errorCode, description, failingUrl)
    val logInfo = toJson(
        "code" to "10002",
        "extra_code" to errorCode,
        "extra_message" to description
    )
    SDKEventReporter.report("livewatch_load_error", logInfo, null, null)
  }

  // 以下方法用于上报webview离线缓存命中率
  fun initOfflineCache() {
    offlineCache = GeckoHitCalculator()
  }

  /**
   * Reports the gathered hits, then drops the calculator so that later requests are not counted.
   * Without a prior initOfflineCache it does nothing.
   */
  fun releaseOfflineCache() {
    offlineCache?.reportHits()
    offlineCache = null
  }
}
