/*
 * Embeds one sub-process render view, created through FloatingManager2 with page type 0, and
 * drives it by sending JSON requests. Each control method builds an object whose request key names
 * the action and passes it to the render view's finish. release, destroy and the page-switch
 * methods go through FloatingManager2 instead, which then stops tracking the view. Once
 * openFullPage or closeFullPage sets changePageType, destroy sends nothing. The PlaybackListener
 * callbacks are empty hooks for subclasses.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.bytedance.ttgame.gamelive.player.webview.PlayerManager
import com.bytedance.ttgame.gamelive.player.webview.listener.PlaybackListener
import com.bytedance.ttgame.subprocessrenderview.SubProcessRenderView
import org.json.JSONArray
import org.json.JSONObject

open class FloatingPlayerView2 : FrameLayout, PlaybackListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Initialized before the init block runs, because Kotlin runs property initializers and init
     * blocks in declaration order.
     */
    protected val renderView: SubProcessRenderView =
        FloatingManager2.createRenderView(context, 0)

    /**
     * Detaches the view from any FrameLayout parent first, since addView rejects a child that
     * already has a parent.
     */
    init {
        (renderView.parent as? FrameLayout)?.let { parent ->
            parent.removeView(renderView)
        }

        // A size of -1 in both dimensions means MATCH_PARENT, so the render view fills this
        // layout.
        addView(renderView, FrameLayout.LayoutParams(-1, -1))
        Log.d("kestrel", "${hashCode()}")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    /**
     * 以下方法向渲染视图发送请求
     */

    open fun invokeJsb(name: String, vararg params: String) {
        // Example: invokeJsb("foo", "10") sends {request: invoke_jsb, method_name: foo,
        // method_params: ["10"]}. With no params, the method_params key is left out.
        val jsonObject = JSONObject().put("request", "invoke_jsb")
            .put("method_name", name)
        if (params.isNotEmpty()) {
            val jsonArray = JSONArray()
            params.forEach { p ->
                jsonArray.put(p)
            }
            jsonObject.put("method_params", jsonArray)
        }
        renderView.finish(jsonObject)
    }

    open fun loadUrl(url: String) {
        val jsonObject = JSONObject().put("request", "load_url")
            .put("url", url)
        renderView.finish(jsonObject)
    }

    open fun play() {
        val jsonObject = JSONObject().put("request", "play")
        renderView.finish(jsonObject)
    }

    open fun pause() {
        val jsonObject = JSONObject().put("request", "pause")
        renderView.finish(jsonObject)
    }

    open fun mute() {
        val jsonObject = JSONObject().put("request", "mute")
        renderView.finish(jsonObject)
    }

    open fun unMute() {
        val jsonObject = JSONObject().put("request", "un_mute")
        renderView.finish(jsonObject)
    }

    open fun release() {
        FloatingManager2.release(renderView)
    }

    protected var changePageType = false

    /**
     * Skipped after a page switch. That switch already removed the view from FloatingManager2, so
     * sendRequest would find nothing to do anyway.
     */
    open fun destroy() {
        if (!changePageType) {
            val jsonObject = JSONObject().put(
                "request", "destroy"
            ).put(
                "action_type", 0
            )
            FloatingManager2.sendRequest(renderView, jsonObject)
        }
    }

    open fun openFullPage() {
        changePageType = true
        FloatingManager2.release(renderView)
        PlayerManager.showFloating(context, FloatingManager.getState())
    }

    open fun closeFullPage() {
        changePageType = true
        FloatingManager2.release(renderView)
        PlayerManager.showFullscreen(context)
    }

    /**
     * 以下方法是实现[PlaybackListener]的方法，收到后可做相关操作
     */

    override fun onPlayerReady() {

    }

    override fun onError(error: Int) {

    }

    override fun onPageReady() {

    }

    override fun onStateChange(state: Int) {

    }

    override fun onCurrentSecond(currentSecond: Float) {

    }

    override fun onClosePage() {

    }

    override fun onChangePageType(pageType: Int) {

    }

    override fun onMute(isMute: Boolean) {

    }

    override fun onLoadUrl(url: String?) {

    }

}
