/*
 * Keeps at most one pre-created PlayerWebView behind a SoftReference, so the collector may drop it
 * under memory pressure. Each web view wraps the application context in a MutableContextWrapper.
 * obtain points the wrapper at the caller's context and recycle points it back. State changes are
 * reported to an optional PreloadStateListener.
 */
package com.bytedance.ttgame.gamelive.player.webview.performance.precreate

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import com.bytedance.ttgame.gamelive.framework.monitor.MonitorWebWrapper
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView
import com.bytedance.ttgame.gamelive.player.webview.performance.precreate.PreloadStateListener.PreloadState
import java.lang.ref.SoftReference

internal object PreloadWebViewPool {

    private var pooledView: SoftReference<PlayerWebView?>? = null
    private var listener: PreloadStateListener? = null

    /**
     * 预先创建 WebView，放入缓存池。
     */
    fun preCreate(context: Context, url: String?, preloadContainer: Boolean = false): PlayerWebView {
        var playerWebView = pooledView?.get()
        // A new view is built only when the slot is empty or its referent was collected; otherwise
        // the existing one is returned without a PRE_CREATE event.
        if (playerWebView == null) {
            playerWebView = PlayerWebView(MutableContextWrapper(context.applicationContext))
            MonitorWebWrapper.putExtra(
                playerWebView,
                "is_preload_container",
                if (preloadContainer) 1 else 2
            )
            playerWebView.initWebView(url)

            pooledView = SoftReference(playerWebView)
            listener?.onStateChanged(PreloadState.PRE_CREATE, playerWebView)
        }

        return playerWebView
    }

    /**
     * 总是新建一个 WebView 放入缓存池，并将其取出。
     */
    fun obtainNew(context: Context): PlayerWebView {
        val playerWebView = createPreloaded(context, null)

        if (playerWebView.parent != null) {
            (playerWebView.parent as ViewGroup).removeView(playerWebView)
        }
        playerWebView.clearEventListeners()

        (playerWebView.context as MutableContextWrapper).baseContext = context
        listener?.onStateChanged(PreloadState.OBTAIN, playerWebView)
        return playerWebView
    }

    /**
     * @param preloadContainer 是否为预加载容器。1 为预加载容器，2 为非预加载容器。
     */
    fun createPreloaded(context: Context, url: String?, preloadContainer: Boolean = false): PlayerWebView {
        // Unlike preCreate, this always builds a new view and replaces the slot, and it does not
        // destroy any view held there before.
        val playerWebView = PlayerWebView(MutableContextWrapper(context.applicationContext))
        MonitorWebWrapper.putExtra(
            playerWebView,
            "is_preload_container",
            if (preloadContainer) 1 else 2
        )
        playerWebView.initWebView(url)

        pooledView = SoftReference(playerWebView)
        listener?.onStateChanged(PreloadState.PRE_CREATE, playerWebView)
        return playerWebView
    }

    /**
     * 释放缓存池中的 WebView
     */
    fun release() {
        // The next obtain after this builds a new view.
        pooledView?.get()?.destroy()
        pooledView = null

        listener?.onStateChanged(PreloadState.RELEASE, null)
    }

    /**
     * 回收 WebView 引用，WebView 回收只是切换了 WebView 的 context 引用。
     */
    fun recycle(playerWebView: PlayerWebView) {
        // Only the view currently in the slot is reset, so a view that was replaced or released is
        // ignored.
        if (pooledView?.get() == playerWebView) {
            (playerWebView.context as MutableContextWrapper).baseContext = playerWebView.context.applicationContext
            listener?.onStateChanged(PreloadState.RECYCLED, playerWebView)
        }
    }

    fun hasPooledView(): Int {
        return if (pooledView?.get() != null) 1 else 0
    }

    fun setListener(value: PreloadStateListener?) {
        listener = value
    }

    /**
     * 从缓存池中取出 WebView，如果缓存池内没有，则自行创建一个。
     *
     * @return WebView
     */
    fun obtain(context: Context): PlayerWebView {
        val playerWebView = preCreate(context, null)

        // Detaching lets a view still shown in an earlier container move to a new one, and that
        // earlier PreloadWebView then skips recycling when it is destroyed.
        if (playerWebView.parent != null) {
            (playerWebView.parent as ViewGroup).removeView(playerWebView)
        }
        playerWebView.clearEventListeners()

        (playerWebView.context as MutableContextWrapper).baseContext = context
        listener?.onStateChanged(PreloadState.OBTAIN, playerWebView)
        return playerWebView
    }
}
