/*
 * Hosts a web player page and drives it through a PlayerBridgeImpl built over this view, its
 * listener set and a shared default forwarder. Callers run initWebView once to enable JavaScript,
 * autoplay and DOM storage, attach the bridge and optionally load a URL, and the player control
 * methods then call into the bridge. Every loadUrl first picks a user agent from the URL's
 * platform_id query parameter, then loads the page, then tells bridge listeners about http(s)
 * loads. The client created in setupClients clears isPageReady and isMute at each page start.
 * destroy clears the listeners and detaches the bridge before the WebView itself is torn down.
 */
package com.bytedance.ttgame.gamelive.player.webview.bridge

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebSettings
import android.webkit.WebView
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWebWrapper
import com.bytedance.ttgame.gamelive.player.webview.PlayerConfig
import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventForwarder
import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventListener
import com.bytedance.ttgame.gamelive.player.webview.monitor.MonitorWebView
import com.bytedance.ttgame.gamelive.player.webview.monitor.PlayerWebChromeClient
import com.bytedance.ttgame.subprocessrenderview.ImeBridge

class PlayerWebView : MonitorWebView {

  var playerWebViewClient: PlayerWebViewClient? = null
  /**
   * Guards initWebView so its setup, including the appended user agent suffix, runs at most once
   * per view.
   */
  private var initialized = false

  private var isPlayerReady = false

  var isPageReady = false
    internal set

  var isPlayerSdkInitSuccess = false
    internal set

  var isMute = false
    internal set

  private var userAgent: String? = null

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
      context, attrs,
      defStyleAttr
  )

  var abortLongPress = true

  /**
   * A second call returns at once, so its url is not loaded; later pages go through loadUrl. The
   * is_offline category is 2 when no url is given and 1 otherwise.
   */
  fun initWebView(url: String? = null) {
    if (initialized) {
      return
    }
    initialized = true
    settings.userAgentString = settings.userAgentString + " ulive/1.0.2-alpha.108"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(false)
    }
    setLayerType(View.LAYER_TYPE_NONE, null)
    //Webview js
    settings.javaScriptEnabled = true
    settings.mediaPlaybackRequiresUserGesture = false
    settings.domStorageEnabled = true
    playerBridge.attach()
    url?.let {
      loadUrl(it)
    }
    MonitorWebWrapper.putCategory(this, "is_offline", if (url == null) 2 else 1)
  }

  fun startPlayer() {
    playerBridge.onPlayStart()
  }

  fun setPlayerReady(isReady: Boolean) {
    this.isPlayerReady = isReady
  }

  fun pausePlayer() {
    playerBridge.onPlayEnd()
  }

  fun stopPlayer() {
    playerBridge.onPlayResume()
  }

  fun releasePlayer() {
    playerBridge.onDestroy()
  }

  fun setVolume(volume: Float) {
    playerBridge.onDurationChange(volume)
  }

  fun addEventListener(listener: PlayerEventListener): Boolean {
    return eventListeners.add(listener)
  }

  fun removeEventListener(listener: PlayerEventListener): Boolean {
    return eventListeners.remove(listener)
  }

  fun clearEventListeners() {
    eventListeners.clear()
  }

  fun isPlayerReady(): Boolean {
    return isPlayerReady
  }

  fun setShouldHandleInputEvent(enabled: Boolean) {
    playerBridge.enabled = enabled
  }

  /**
   * Each input connection the WebView creates is handed to ImeBridge; a null one is returned
   * without it.
   */
  override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
    val connection = super.onCreateInputConnection(outAttrs)
    if (connection != null) {
      ImeBridge.attachInputConnection(this, connection)
    }
    return connection
  }

  fun callJs(
      functionName: String,
      vararg args: Any?
  ) {
    playerBridge.callJs(functionName, *args)
  }

  fun setPageControlHandler(handler: PlayerControls?) {
    playerBridge.setPageControllerProperty(handler)
  }

  fun setDisplayMode(mode: Int) {
    playerBridge.onSeekComplete(mode)
  }

  fun postMessage(message: String) {
    playerBridge.onUrlChange(message)
  }

  fun postMessageSilently(message: String) {
    playerBridge.onFloatingButtonEvent(message)
  }

  /**
   * Listeners added by callers, handed to the bridge together with defaultListeners; destroy
   * clears them before detaching the bridge.
   */
  private val eventListeners = HashSet<PlayerEventListener>()

  private val playerBridge = PlayerBridgeImpl(this, eventListeners, defaultListeners)

  /**
   * Listeners are cleared and the bridge detached before super.destroy, so the bridge is released
   * while the WebView is still intact.
   */
  override fun destroy() {
    eventListeners.clear()
    playerBridge.detach()
    super.destroy()
  }

  override fun loadUrl(url: String) {
    tryModifyUserAgent(url)
    super.loadUrl(url)
    url.apply {
      if (startsWith("https") || startsWith("http")) {
        playerBridge.notifyListeners { onLoadUrl(url) }
      }
    }

  }

  override fun loadDataWithBaseURL(
      baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?
  ) {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
  }

  /**
   * The anonymous client resets page state on every page start, after the base client has recorded
   * its start time. A null blacklist from PlayerConfig makes the client fall back to its default
   * list.
   */
  override fun setupClients() {
    playerWebViewClient = object : PlayerWebViewClient(PlayerConfig.blacklistUrls, context) {
      override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(webView, url, favicon)
        isPageReady = false
        isMute = false
      }
    }
    webViewClient = playerWebViewClient!!
    webChromeClient = PlayerWebChromeClient()
  }

  /**
   * The default agent is fetched once and cached, falling back to the current settings string. For
   * an http(s) URL with platform_id=7, a non-blank PlayerConfig.getUserAgent("7") becomes the
   * agent; otherwise the cached agent is restored, so a per-platform agent does not carry over to
   * the next page. Non-http URLs, and configs without platform settings, leave the agent as it is.
   * Any error is logged and the load still proceeds.
   */
  private fun tryModifyUserAgent(url: String) {
    try {
      if (!PlayerConfig.hasPlatformSettings()) {
        return
      }
      if (userAgent.isNullOrEmpty()) {
        userAgent = WebSettings.getDefaultUserAgent(context)
        if (userAgent.isNullOrEmpty()) {
          userAgent = settings.userAgentString
        }
      }
      if (userAgent.isNullOrEmpty()) return
      if (url.startsWith("http")) {
        val pid = Uri.parse(url).getQueryParameter("platform_id")
        if (!pid.isNullOrEmpty()) {
          val ua = PlayerConfig.getUserAgent(pid)
          if (!ua.isNullOrBlank()) {
            settings.userAgentString = ua
            return
          }
        }
        settings.userAgentString = userAgent
      }
    } catch (ex: Throwable) {
      AlogLogger.error(TAG, "tryModifyUA $url fail", ex)
    }
  }

  companion object {
    private const val TAG = "PlayerWebView"
    /**
     * Kept in the companion object, so a single PlayerEventForwarder is shared by the bridges of
     * all PlayerWebView instances.
     */
    private val defaultListeners = setOf<PlayerEventForwarder>(
        PlayerEventForwarder()
    )
  }
}
