/*
 * Builds a PlayerView that takes its web view from PreloadWebViewPool instead of owning one, and
 * on destruction hands the web view back to the pool and notifies a release listener.
 */
package com.bytedance.ttgame.gamelive.player.webview.performance.precreate

import android.content.Context
import android.util.AttributeSet
import com.bytedance.ttgame.gamelive.player.webview.playerview.PlayerView

internal open class PreloadWebView : PlayerView {

    private var listener: OnPlayerReleaseListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        destroyWebViewOnDestroy = false
        // The value -1 is MATCH_PARENT for both width and height.
        addView(PreloadWebViewPool.obtain(context), -1, -1)
    }

    override fun onDestroyed() {
        // Another container may have obtained the web view since, which detaches it from here, and
        // then teardown, recycling and the callback are all skipped.
        if (playerWebView.parent == this) {
            super.onDestroyed()
            PreloadWebViewPool.recycle(playerWebView)
            listener?.onPlayerRelease(this)
        }
        listener = null
    }

    fun setOnPlayerReleaseListener(listener: OnPlayerReleaseListener) {
        this.listener = listener
    }

    internal interface OnPlayerReleaseListener {
        fun onPlayerRelease(preloadWebView: PreloadWebView)
    }
}
