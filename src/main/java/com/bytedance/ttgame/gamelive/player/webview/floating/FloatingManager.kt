/*
 * Holds the game Activity, a floating host, the current page-control and input listeners, and an
 * integer state in one process-wide object, and routes calls between them. The open methods build
 * a child view and pass it to FloatingWindows. When no activity argument is given they use the
 * stored one, so setActivity must run first or getActivity throws. The notify methods forward to
 * whichever listener was registered last, and they do nothing when none is set. showFloating and
 * hideFloating pass PlayerManager.preloadUrl to the host.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.annotation.LayoutRes
import com.bytedance.ttgame.gamelive.player.base.floating.DetailPlayerLayout
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingPlayerLayout
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingWindows
import com.bytedance.ttgame.gamelive.player.base.floating.FullscreenPlayerView
import com.bytedance.ttgame.gamelive.player.webview.PlayerManager
import com.bytedance.ttgame.gamelive.player.webview.bridge.JsbCallback
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerControls

@SuppressLint("StaticFieldLeak")
internal object FloatingManager {

    /**
     * Volatile so a value written by setState on one thread is seen by getState on another. It
     * starts at 1, and FloatingPlayerDialog reads it when switching to the floating player.
     */
    @Volatile
    private var state = 1

    fun getState(): Int {
        return state
    }

    fun setState(state: Int) {
        this.state = state
    }

    private var floatingHost: FloatingController? = null

    private var activity: Activity? = null

    fun setFloatingHost(host: FloatingController?) {
        floatingHost = host
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Writes a static on FloatingPlayerLayout, not a field of any one open layout, so it applies
     * to whatever reads that static later.
     */
    fun setFloatScale(scale: Float) {
        FloatingPlayerLayout.scaleRatio = scale
    }

    fun setFloatOpacity(opacity: Float) {
        FullscreenPlayerView.opacity = opacity
    }

    /**
     * The default activity is evaluated at each call. The dialog built here registers itself as
     * the page-control and input listener while it is being constructed.
     */
    fun openWebDialog(
        url: String?,
        @LayoutRes coatingLayoutId: Int = 0,
        activity: Activity = getActivity(),
        onDismissListener: (() -> Unit)? = null
    ): DetailPlayerLayout {
        val dialog = FloatingPlayerDialog(activity, url, coatingLayoutId, onDismissListener)
        return FloatingWindows.showDetailPlayer(activity, dialog)
    }

    fun openPlayer(
        direction: Int,
        activity: Activity = getActivity(),
    ): FloatingPlayerLayout {
        val child = FloatingVideoView(activity)
        return FloatingWindows.showFloatingPlayer(activity, child, direction)
    }

    fun openFloatingPanel(
        activity: Activity = getActivity(),
    ): FullscreenPlayerView {
        val child = FloatingWebPlayerView(activity)
        return FloatingWindows.showFloatingContent(activity, child)
    }

    /**
     * Dismisses all three window kinds, but leaves the host and listeners held here unchanged.
     */
    fun closeAll() {
        FloatingWindows.dismissDetailPlayer()
        FloatingWindows.dismissFloatingContent()
        FloatingWindows.dismissFloatingPlayer()
    }

    fun isFloatingShowing(): Boolean {
        // Returns false when no host is registered.
        return floatingHost?.isShowing() ?: false
    }

    fun showFloating(context: Context) {
        floatingHost?.show(context, PlayerManager.preloadUrl)
    }

    fun hideFloating(context: Context) {
        floatingHost?.hide(context, PlayerManager.preloadUrl)
    }

    private var pageControlListener: PlayerControls? = null

    private var inputListener: JsbCallback? = null

    fun setPageControlListener(listener: PlayerControls?) {
        pageControlListener = listener
    }

    fun setInputListener(listener: JsbCallback?) {
        inputListener = listener
    }

    /**
     * Codes are 0 unMute, 1 mute, 2 pause and 3 play, the same codes FloatingPlayerView passes to
     * onPageControl. Any other code is ignored, and so is every code when no listener is set.
     */
    fun notifyPageControl(action: Int) {
        val listener = pageControlListener ?: return
        when (action) {
            0 -> listener.unMute()
            1 -> listener.mute()
            2 -> listener.pause()
            3 -> listener.play()
        }
    }

    fun notifyInputVisibility(visible: Boolean) {
        // True asks the listener to show the input method and false to hide it.
        inputListener?.onJsbResult(visible)
    }

    fun notifyInputText(text: String?) {
        inputListener?.onJsbMessage(text)
    }

    /**
     * Throws IllegalStateException until setActivity has been called.
     */
    fun getActivity(): Activity {
        return activity
                ?: throw IllegalStateException("Game activity is null")
    }

}
