/*
 * Frame layout that hosts exactly one PlayerWebView child and drives its setup, loading, offline
 * cache and teardown. The child is captured in onViewAdded. Initialization then runs there
 * automatically when the enableAutomaticInitialization style attribute is true, or through a
 * single manual initPlayer call when it is false. onDestroyed detaches the web view and then
 * either destroys it or only clears its listeners. Any call that uses playerWebView before a child
 * is added throws, because the property is lateinit.
 */
package com.bytedance.ttgame.gamelive.player.webview.playerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.gamelive.player.base.lifecycle.AspectRatioFrameLayout
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebViewClient
import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventListener

/**
 * Description: 播放器View，可以通过 {@code enableAutomaticInitialization} 属性控制是否手动调用初始化 {@code initPlayer} 。
 */
open class PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AspectRatioFrameLayout(context, attrs, defStyleAttr) {

  /*
  * 用于控制PlayerView是否可以自动初始化。如果enableAutomaticInitialization为true，那么PlayerView会自动调用 initPlayerWebView()。
  */
  private val enableAutomaticInitialization: Boolean

  /**
   * Subclasses set this to false to keep the web view alive; onDestroyed then only clears its
   * event listeners.
   */
  protected var destroyWebViewOnDestroy = true

  lateinit var playerWebView: PlayerWebView
    private set

  private var playerAttached = false
  private var initialized = false
  private var paused = true

  init {
    val a = context.theme.obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0)
    // The attribute defaults to false, so without it in the layout the owner must call initPlayer.
    enableAutomaticInitialization = a.getBoolean(R.styleable.PlayerView_enableAutomaticInitialization, false)
    a.recycle()
  }

  override fun onViewAdded(child: View?) {
    // super runs first, so the child is already in the layout by the time a wrong type or a second
    // player throws.
    super.onViewAdded(child)
    if (child !is PlayerWebView) {
      throw IllegalStateException("Child view must implementation IPlayer")
    }
    if (playerAttached) {
      throw IllegalStateException("Only support single Player view")
    }
    playerAttached = true
    playerWebView = child

    if (enableAutomaticInitialization) {
      // Passing false skips the manual-init check, which would otherwise throw because automatic
      // initialization is on.
      initPlayerWebView(false)
    }
  }

  /**
   * 初始化控件及相应参数。此方法是否需要手动调用由 {@code enableAutomaticInitialization} 决定。为 true 时
   * 在 {@code onViewAdded} 时自动初始化，为 false 时需要手动调用。
   */
  fun initPlayer() {
    // Passing true makes this throw when automatic initialization is enabled, so the two
    // initialization paths cannot both run.
    initPlayerWebView(true)
  }

  /**
   * 加载 H5 页面。
   */
  fun loadUrl(url: String) {
    playerWebView.loadUrl(url)
  }

  /**
   * 进入后台
   */
  fun pausePlayer() {
    (playerWebView.playerWebViewClient as? PlayerWebViewClient)?.let { playerWebViewClient ->
      playerWebViewClient.releaseOfflineCache()
    }
  }

  /**
   * 进前台
   */
  fun resumePlayer() {
    (playerWebView.playerWebViewClient as? PlayerWebViewClient)?.let { playerWebViewClient ->
      playerWebViewClient.initOfflineCache()
    }
  }

  private fun checkManualInit() {
    if (enableAutomaticInitialization) {
      throw IllegalStateException(
          "PlayerView: If you want to initialize this view manually, you" +
          " need to set 'enableAutomaticInitialization' to false")
    }
  }

  private fun initPlayerWebView(checkManualInit: Boolean) {
    if (checkManualInit) {
      checkManualInit()
    }
    if (initialized) {
      throw IllegalStateException("This PlayerView has already been initialized.")
    }
    // A ready player is only marked initialized and initWebView is skipped; otherwise initWebView
    // runs. For example, if isPlayerReady() is true, the first call sets initialized and a second
    // call throws.
    if (playerWebView.isPlayerReady()) {
      initialized = true
    }
    if (!initialized) {
      playerWebView.initWebView()
    }
  }

  override fun onDestroyed() {
    super.onDestroyed()
    // The web view leaves this layout before it is destroyed or has its listeners cleared.
    removeView(playerWebView)
    if (destroyWebViewOnDestroy) {
      playerWebView.destroy()
    } else {
      playerWebView.clearEventListeners()
    }
  }

  override fun onResumed() {
    super.onResumed()
    paused = true
  }

  override fun onStopped() {
    super.onStopped()
    playerWebView.pausePlayer()
    paused = false
  }

  fun addPlayerEventListener(playerEventListener: PlayerEventListener) {
    // Throws if no PlayerWebView child has been added yet.
    playerWebView!!.addEventListener(playerEventListener)
  }

  fun removePlayerEventListener(playerEventListener: PlayerEventListener) {
    playerWebView!!.removeEventListener(playerEventListener)
  }

}
