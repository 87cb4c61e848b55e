/*
 * Connects a FloatingPlayerView to a remote peer in both directions through a MessageSender.
 * Outgoing, player and page events become JSON messages that name the event under method_name.
 * Incoming, bindView reads the JSON "request" value and runs the matching web view action.
 * createView builds and wires the view, and setCallback stores the sender; events raised before
 * setCallback, or while the sender is null, are dropped. A destroy request stores pageType and
 * actionType, and destroyView later reads them in handleExitAction, so that request must arrive
 * before destroyView for its choice to apply.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import com.bytedance.ttgame.gamelive.player.webview.ErrorCode
import com.bytedance.ttgame.gamelive.player.webview.PlayerConfig
import com.bytedance.ttgame.gamelive.player.webview.PlayerManager
import com.bytedance.ttgame.gamelive.player.webview.PlayerState
import com.bytedance.ttgame.gamelive.player.webview.bridge.PlayerWebView
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager
import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventListener
import com.bytedance.ttgame.gamelive.player.webview.listener2.WebViewClientListener
import com.bytedance.ttgame.subprocessrenderview.RenderController
import com.bytedance.ttgame.subprocessrenderview.internal.MessageSender
import org.json.JSONObject

class PlayerRenderController : RenderController<FloatingPlayerView> {
    /**
     * Event names are sent under KEY_METHOD_NAME, and request names are matched against
     * KEY_REQUEST in bindView.
     */
    companion object {
        // 上报事件
        const val EVENT_ON_PAGE_READY = "on_page_ready"
        const val EVENT_PLAYER_READY = "player_ready"
        const val EVENT_LOAD_URL = "load_url"
        const val EVENT_MUTE = "mute"
        const val EVENT_CURRENT_SECOND = "current_second"
        const val EVENT_ERROR = "error"
        const val EVENT_CHANGE_PAGE_TYPE = "change_page_type"
        const val EVENT_STATE_CHANGE = "state_change"
        const val EVENT_CLOSE_PAGE = "close_page"
        const val EVENT_ON_PAGE_FINISHED = "on_page_finished"

        // 回调key
        const val KEY_REQUEST = "request"
        const val KEY_PAGE_TYPE = "page_type"
        const val KEY_BUTTON_TEXT = "button_text"
        const val KEY_ACTION_TYPE = "action_type"
        const val KEY_URL = "url"
        const val KEY_HTML = "html"
        const val KEY_BASE_URL = "baseUrl"
        const val KEY_INPUT_TEXT = "input_text"
        const val KEY_METHOD_NAME = "method_name"
        const val KEY_METHOD_PARAMS = "method_params"
        // 方法
        const val ACTION_CHANGE_TYPE = "change_type"
        const val ACTION_LOAD_URL = "load_url"
        const val ACTION_LOAD_DATA = "load_data"
        const val ACTION_MUTE = "mute"
        const val ACTION_UN_MUTE = "un_mute"
        const val ACTION_PAUSE = "pause"
        const val ACTION_PLAY = "play"
        const val ACTION_DESTROY = "destroy"
        const val ACTION_REPORT_EVENT = "report_event"
        const val ACTION_INPUT_CHANGE = "input_change"
        const val ACTION_INVOKE_JSB = "invoke_jsb"

        /**
         * NONE equals the -1 start value of pageType and actionType. The other integers are the
         * actionType values that handleExitAction branches on.
         */
        const val NONE = -1
        const val ACTION_RESET = 0
        const val ACTION_BACK = 1
        const val ACTION_CLOSE = 2
        const val ACTION_MINIMIZE = 3
    }

    /**
     * While this is null, every outgoing event below is skipped through the safe call.
     */
    private var sender: MessageSender? = null

    /**
     * Both fields stay -1 until a destroy request in bindView sets them, and handleExitAction
     * reads them after the view is released.
     */
    private var pageType = -1
    private var actionType = -1

    /**
     * Each callback sends the event name plus at most one payload field. PlayerState and ErrorCode
     * are sent as ordinals, so decoding them depends on both enums keeping their declaration
     * order.
     */
    private val playerListener = object : PlayerEventListener.EmptyPlayerEventListener() {
        override fun onPageReady() {
            super.onPageReady()
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_ON_PAGE_READY)
            })
        }

        override fun onPlayerReady(player: PlayerWebView) {
            super.onPlayerReady(player)
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_PLAYER_READY)
            })
        }

        override fun onLoadUrl(url: String) {
            super.onLoadUrl(url)
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_LOAD_URL)
                put(KEY_URL, url)
            })
        }

        override fun onMute(mute: Boolean) {
            super.onMute(mute)
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_MUTE)
                put("mute", mute)
            })
        }

        override fun onCurrentSecond(player: PlayerWebView, second: Float) {
            super.onCurrentSecond(player, second)
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_CURRENT_SECOND)
                put("second", second)
            })
        }

        override fun onStateChange(player: PlayerWebView, state: PlayerState) {
            super.onStateChange(player, state)
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_STATE_CHANGE)
                put("state", state.ordinal)
            })
        }

        override fun onChangePageType(type: Int) {
            super.onChangePageType(type)
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_CHANGE_PAGE_TYPE)
                put("type", type)
            })
        }

        override fun onError(player: PlayerWebView, error: ErrorCode) {
            super.onError(player, error)
            // 上报错误
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_ERROR)
                put("error", error.ordinal)
            })
        }

        override fun onClosePage() {
            super.onClosePage()
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_CLOSE_PAGE)
            })
        }

    }

    /**
     * Reports only that a page finished loading; the url argument is not sent.
     */
    private val pageFinishedListener = object : WebViewClientListener.EmptyWebViewClientListener() {
        override fun onPageFinished(url: String?) {
            super.onPageFinished(url)
            sender?.send(JSONObject().apply {
                put(KEY_METHOD_NAME, EVENT_ON_PAGE_FINISHED)
            })
        }

    }

    /**
     * Opens the default player before the view exists. The page type is 0 when params is null, and
     * also when the key is missing, because Bundle.getInt returns 0 in that case.
     */
    @Throws(IllegalAccessException::class)
    override fun createView(context: Context, parent: FrameLayout?, params: Bundle?, density: Float): FloatingPlayerView {
        PlayerManager.openDefault(context)
        val pageType = params?.getInt(KEY_PAGE_TYPE) ?: 0
        val view = FloatingPlayerView(context)
        view.initialize(density)
        view.handlePageControl(pageType)
        Log.d("PlayerRenderController"," create ${view.hashCode()}")
        // 浮层透明背景
        view.getPlayWebView().setBackgroundColor(Color.TRANSPARENT)
        view.getPlayWebView().background?.run { alpha = 0 }
        //监听webview事件
        view.getPlayWebView().addEventListener(playerListener)
        // 简单禁长按
        view.getPlayWebView().setLongClickable(true)
        view.getPlayWebView().setOnLongClickListener(LongClickBlocker)
        // destroyView removes these same listener instances, so they must remain the fields and
        // not new objects.
        view.getPlayWebView().addWebViewClientListener(pageFinishedListener)

        return view
    }

    override fun setCallback(sender: MessageSender?) {
        this.sender = sender
    }

    /**
     * A null view skips everything, including the exit action. Listeners are detached before
     * release(), and the exit action runs last, using the state from the latest destroy request.
     */
    override fun destroyView(context: Context, floatView: FloatingPlayerView?) {
        floatView?.run {
            sender = null
            getPlayWebView().removeEventListener(playerListener)
            getPlayWebView().removeWebViewClientListener(pageFinishedListener)
            release()
            handleExitAction(this)
        }
    }

    /**
     * Passes null params, which match no request branch, so this overload performs no action.
     */
    override fun bindView(context: Context, view: FloatingPlayerView) {
        bindView(context, view, null)
    }

    override fun bindView(context: Context, floatView: FloatingPlayerView, params: JSONObject?) {
        Log.d("PlayerRenderController"," callback ${floatView?.hashCode() ?: 0}${params.toString()}")
        
        // A null params object, a missing request key, or an unknown request value matches no
        // branch and does nothing.
        when (params?.optString(KEY_REQUEST)) {
            ACTION_CHANGE_TYPE -> {
                // getInt and getString throw JSONException when the key is missing, unlike the opt
                // calls used in the other branches.
                val type = params.getInt(KEY_PAGE_TYPE)
                floatView?.handlePageControl(type)
            }
            ACTION_LOAD_URL -> {
                val url = params.getString(KEY_URL)
                floatView?.getPlayWebView()?.loadUrl(url)
            }
            ACTION_LOAD_DATA -> {
                // A missing baseUrl or html falls back to optString's default. The content is
                // loaded as UTF-8 text/html with no history URL.
                floatView?.getPlayWebView()?.loadDataWithBaseURL(
                    params.optString(KEY_BASE_URL),
                    params.optString(KEY_HTML),
                    "text/html", "UTF-8", null
                )
            }
            // Both mute branches post the same message text after calling the player.
            ACTION_MUTE -> {
                floatView?.getPlayWebView()?.stopPlayer()
                floatView?.getPlayWebView()?.postMessage("悬浮-静音")
            }
            ACTION_UN_MUTE -> {
                floatView?.getPlayWebView()?.releasePlayer()
                floatView?.getPlayWebView()?.postMessage("悬浮-静音")
            }
            ACTION_PLAY -> {
                floatView?.getPlayWebView()?.startPlayer()
            }
            ACTION_PAUSE -> {
                floatView?.getPlayWebView()?.pausePlayer()
            }
            ACTION_DESTROY -> {
                // Destroy tears nothing down here; it only records the exit choice for
                // handleExitAction. A missing action_type gives optInt's 0, which is ACTION_RESET,
                // while a missing page_type gives -1.
                actionType = params.optInt(KEY_ACTION_TYPE)
                pageType = params.optInt(KEY_PAGE_TYPE, -1)
                val text = params.optString(KEY_BUTTON_TEXT)
                showToast(floatView, text)
            }
            ACTION_REPORT_EVENT -> {
                val text = params.optString(KEY_BUTTON_TEXT)
                showToast(floatView, text)
            }
            ACTION_INPUT_CHANGE -> {
                val text = params.optString(KEY_INPUT_TEXT)
                // Forwards the input text through postMessageSilently rather than postMessage.
                floatView?.getPlayWebView()?.postMessageSilently(text)
            }
            ACTION_INVOKE_JSB -> {
                // Each array element goes through optString, so numbers become strings: [1, "a"]
                // calls callJs(method, "1", "a"). When method_params is absent or not an array,
                // the method is called with no arguments.
                val method = params.optString(KEY_METHOD_NAME)
                val array = params.optJSONArray(KEY_METHOD_PARAMS)
                if (array != null) {
                    val list = ArrayList<String>()
                    for (i in 0 until array.length()) {
                        list.add(array.optString(i))
                    }
                    floatView?.getPlayWebView()?.callJs(method, *list.toArray())
                } else {
                    floatView?.getPlayWebView()?.callJs(method)
                }
            }
        }
    }

    /**
     * When the main service is found, it first asks that service to close pages of the recorded
     * type, which is -1 if no destroy request came. Reset closes the page and reloads the preload
     * URL, using an empty string if none is set. Close shows fullscreen, and back forwards a back
     * press to the main service. NONE or any unknown value adds nothing after the close call.
     */
    private fun handleExitAction(floatView: FloatingPlayerView) {
        IpcServiceManager.getService(floatView.context, IFloatingMainService::class.java)?.closeByType(pageType)
        when (actionType) {
            ACTION_RESET -> {
                PlayerManager.closePage(floatView.context)
                floatView.getPlayWebView().loadUrl(PlayerConfig.preloadUrl ?: "")
            }
            ACTION_CLOSE -> {
                PlayerManager.showFullscreen(floatView.context)
            }
            ACTION_MINIMIZE -> {
                // 同步视频状态
                PlayerManager.showFloating(floatView.context, when {
                    !floatView.getPlayWebView().isPlayerSdkInitSuccess -> 2
                    floatView.getPlayWebView().isMute -> 0
                    else -> 1
                })
            }
            ACTION_BACK -> {
                IpcServiceManager.getService(floatView.context, IFloatingMainService::class.java)?.onFloatingBackPress()
            }
        }
    }

    /**
     * Posts the text to the web view with postMessage. Empty text or a null view posts nothing.
     */
    private fun showToast(floatView: FloatingPlayerView?, text: String) {
        if (text.isNotEmpty() && floatView != null) {
            floatView.getPlayWebView()?.postMessage(text)
        }
    }

}
