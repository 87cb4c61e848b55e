/*
 * Connects a player page running inside a WebView with native code in both directions. The page
 * calls the JavascriptInterface methods on the WebView's background bridge thread. Those methods
 * update flags on the player and forward events through notifyListeners, which posts the work to
 * the main thread. Native playback commands go the other way through callJs, which builds a
 * javascript: URL and loads it on the main thread. attach must run before the page can call in,
 * and detach drops any queued work and removes the interface.
 */
package com.bytedance.ttgame.gamelive.player.webview.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.monitor.AppLogUtils
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import com.bytedance.ttgame.gamelive.framework.monitor.toJson
import com.bytedance.ttgame.gamelive.player.webview.ErrorCode
import com.bytedance.ttgame.gamelive.player.webview.PlayerState
import com.bytedance.ttgame.gamelive.player.webview.floating.IFloatingMainService
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager
import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventListener
import org.json.JSONObject

/**
 * Both listener collections receive every event, with the listeners collection notified before
 * constListeners.
 */
internal class PlayerBridgeImpl(
    private val player: PlayerWebView,
    private val listeners: Collection<PlayerEventListener>,
    private val constListeners: Collection<PlayerEventListener>
) : BasePlayerEventListener() {
    companion object {
        private const val LOG_TAG = "PlayerBridgeImpl"
        private const val BRIDGE_NAME = "LiveBridge"
    }

    /**
     * Only the three input-editor callbacks and onFloatingButtonEvent check this flag; all other
     * calls ignore it.
     */
    var enabled = true
    private val handler = Handler(Looper.getMainLooper())
    private var pageController: PlayerControls? = null

    fun attach() {
        player.addJavascriptInterface(this, BRIDGE_NAME)
    }

    fun detach() {
        // Clearing the queue first stops posted notifications and JS calls from running after the
        // interface is gone.
        handler.removeCallbacksAndMessages(null)
        player.removeJavascriptInterface(BRIDGE_NAME)
    }


    /**
     * The action runs later on the main thread, not on the caller's thread, so callers return
     * before any listener has seen the event.
     */
    fun notifyListeners(action: PlayerEventListener.() -> Unit) {
        handler.post {
            listeners.forEach { it.action() }
            constListeners.forEach { it.action() }
        }
    }

    fun callJs(method: String, vararg params: Any?) {
        handler.post {
            // For example, callJs("seekTo", 12.5f) loads javascript:LiveBridge.seekTo(12.5), and
            // callJs("play") loads javascript:LiveBridge.play().
            val builder = StringBuilder("javascript:$BRIDGE_NAME.$method")
            builder.append('(')
            params.forEachIndexed { index, it ->
                if (index > 0) builder.append(", ")
                if (it is String) {
                    // quoted and escaped so the text cannot break out of the JS string literal
                    builder.append(JSONObject.quote(it))
                } else {
                    // Values that are not strings are appended with their toString form, so a null
                    // param appears as null and 3f appears as 3.0.
                    builder.append(it)
                }
            }
            builder.append(')')
            AlogLogger.info(LOG_TAG, "execJsMethod: $builder")
            player.loadUrl(builder.toString())
        }
    }

    override fun onPlayerState(playerState: PlayerState) {
        notifyListeners { onStateChange(player, playerState) }
    }

    override fun onPlayerError(playerError: ErrorCode) {
        notifyListeners { onError(player, playerError) }
    }

    /**
     * Page ready
     */
    @JavascriptInterface
    override fun onPageReady() {
        // The flag is set on the bridge thread right away, before the posted listener notification
        // runs.
        player.isPageReady = true
        notifyListeners { onPageReady() }
    }

    /**
     * Player Ready
     */
    @JavascriptInterface
    override fun onPlayerReady(sdkResult: Boolean) {
        // Both flags are set before updateMuteState, because that method reads them to choose the
        // value it reports.
        player.setPlayerReady(true)
        player.isPlayerSdkInitSuccess = sdkResult
        notifyListeners { onPlayerReady(player) }
        updateMuteState()
    }

    /**
     * Progress update
     */
    @JavascriptInterface
    override fun onCurrentSecond(currentSecond: Float) {
        notifyListeners { onCurrentSecond(player, currentSecond) }
    }

    /**
     * Change page type
     */
    @JavascriptInterface
    override fun onChangePageType(type: Int) {
        notifyListeners { onChangePageType(type) }
        if (pageController == null) AlogLogger.warn(LOG_TAG, "pageControlHandler is null, page controller may be invalid")
        // Type 0 mutes, 1 plays and 2 pauses; any other type only notifies listeners. If no
        // controller has been set, none of these runs.
        when (type) {
            0 -> pageController?.mute()
            1 -> pageController?.play()
            2 -> pageController?.pause()
        }
    }

    /**
     * Close page
     */
    @JavascriptInterface
    override fun onClosePage() {
        notifyListeners { onClosePage() }
        pageController?.unMute()
    }

    /**
     * Mute change
     */
    @JavascriptInterface
    override fun onMute(isMute: Boolean) {
        notifyListeners { onMute(isMute) }
        // isMute is stored before updateMuteState so the reported state reflects this change.
        player.isMute = isMute
        updateMuteState()
    }


    /**
     * Send log
     */
    @JavascriptInterface
    override fun onSendTeaLog(event: String, params: String) {
        // A params string that is not valid JSON throws inside JSONObject; the event is then
        // logged as a warning and not reported.
        try {
            AppLogUtils.reportEventV3(event, JSONObject(params))
        } catch (tr: Throwable) {
            AlogLogger.warn(LOG_TAG, "sendLogV3 error", tr)
        }
    }

    /**
     * Input editor focus
     */
    @JavascriptInterface
    override fun onInputFocus() {
        if (!enabled) return
        // If the floating service cannot be obtained, the focus change is skipped without any
        // error.
        IpcServiceManager.getService(player.context, IFloatingMainService::class.java)?.onEditorFocusChange(true)
    }

    /**
     * Input editor loss focus
     */
    @JavascriptInterface
    override fun onInputBlur() {
        if (!enabled) return
        IpcServiceManager.getService(player.context, IFloatingMainService::class.java)?.onEditorFocusChange(false)
    }

    /**
     * Input editor text change
     */
    @JavascriptInterface
    override fun onChangeInputText(text: String?) {
        if (!enabled) return
        IpcServiceManager.getService(player.context, IFloatingMainService::class.java)?.onEditorTextChange(text)
    }

    /**
     * Pass input text to the page
     */
    override fun onFloatingButtonEvent(text: String) {
        if (!enabled) return
        callJs("inputText", text)
    }

    /**
     * Start playback
     */
    override fun onPlayStart() {
        callJs("play")
    }

    /**
     * Pause playback
     */
    override fun onPlayEnd() {
        callJs("pause")
    }

    /**
     * Mute playback
     */
    override fun onPlayResume() {
        // The mute flag is set locally right after queuing the JS call; it does not wait for the
        // page to confirm through onMute.
        SDKEventReporter.report("floating_action", toJson("action" to "Mute"), null, null)
        callJs("mute")
        player.isMute = true
    }

    /**
     * Unmute playback
     */
    override fun onDestroy() {
        SDKEventReporter.report("floating_action", toJson("action" to "unMute"), null, null)
        callJs("unMute")
        player.isMute = false
    }

    /**
     * Seek to the given second
     */
    override fun onDurationChange(seconds: Float) {
        // The float reaches JS as a number literal, for example 90.0 for 90f.
        callJs("seekTo", seconds)
    }

    /**
     * Change page type
     */
    override fun onSeekComplete(pageType: Int) {
        callJs("changePageType", pageType)
    }

    /**
     * Report floating button event
     */
    override fun onUrlChange(text: String) {
        callJs("reportFloatingButtonEvent", text)
    }


    fun setPageControllerProperty(pageController: PlayerControls?) {
        this.pageController = pageController
    }

    private fun updateMuteState() {
        // A failed SDK init takes precedence over the mute flag. For example, init success with
        // isMute false reports 1, and init failure reports 2 whatever isMute holds.
        IpcServiceManager.getService(player.context, IFloatingMainService::class.java)?.updateMuteState(
            when {
                !player.isPlayerSdkInitSuccess -> 2
                player.isMute -> 0
                else -> 1
            }
        )
    }

}
