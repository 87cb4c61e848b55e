/*
 * A FrameLayout that shows frames drawn by a separate render process: a full-size SurfaceView
 * supplies the surface, and a 1x1 hidden EditText takes IME input. Every call to the
 * ViewRenderProxy from getOrCreate passes getVid(), a string built from this view's hashCode. The
 * proxy calls back through RenderCallback with FPS, the remote pid, IME show and hide requests,
 * child messages and onDestroy. The first surface goes out through notifySurfaceChanged. If
 * onDestroy arrived while no surface was held, pendingRefresh makes the next surfaceChanged call
 * restore instead.
 */
package com.bytedance.ttgame.subprocessrenderview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderProxy
import com.bytedance.ttgame.subprocessrenderview.internal.input.ProxyEditText
import com.bytedance.ttgame.subprocessrenderview.utils.ProcessUtils2

import org.json.JSONObject

/**
 * 远端 View 渲染取帧上屏 View
 */
open class SubProcessRenderView : FrameLayout, ViewRenderProxy.RenderCallback {
    companion object {
        private const val TAG = "SubProcessRenderView"
    }

    /**
     * 获取当前渲染 FPS
     */
    var currentFPS = 0f
        private set

    /**
     * 获取当前运行时渲染平均 FPS
     */
    var averageFPS = 0f
        private set

    /**
     * 获取渲染进程 PID
     */
    var remotePid = 0
        private set

    /**
     * Set by onDestroy when a restore is needed but no surface is held; the next surfaceChanged
     * clears it and calls restore.
     */
    private var pendingRefresh = false
    /**
     * Null before the first surfaceChanged and after surfaceDestroyed; notifySurfaceChanged skips
     * and onDestroy defers while it is null.
     */
    private var surface: Surface? = null
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    /**
     * Obtained once per instance at construction; every call below passes getVid() alongside its
     * arguments.
     */
    private val renderService = ViewRenderProxy.getOrCreate(context)
    val surfaceView = SurfaceView(context)

    /**
     * 获取用于绑定IME的 EditText
     */
    val editText: EditText = ProxyEditText(context, renderService) { getVid() }
    private val requestListeners = ArrayList<RequestListener>()

    constructor(context: Context) : super(context) {
        addView(surfaceView, LayoutParams(-1, -1))
        editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        editText.setSingleLine()
        addView(editText, LayoutParams(1, 1).apply {
            gravity = Gravity.BOTTOM
        })
        surfaceView.holder.addCallback(surfaceCallback)
        Log.d(TAG, "new instance")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(surfaceView, LayoutParams(-1, -1))
        editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        editText.setSingleLine()
        addView(editText, LayoutParams(1, 1).apply {
            gravity = Gravity.BOTTOM
        })
        surfaceView.holder.addCallback(surfaceCallback)
        Log.d(TAG, "new instance")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(surfaceView, LayoutParams(-1, -1))
        editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        editText.setSingleLine()
        addView(editText, LayoutParams(1, 1).apply {
            gravity = Gravity.BOTTOM
        })
        surfaceView.holder.addCallback(surfaceCallback)
        Log.d(TAG, "new instance")
    }

    /**
     * 初始化
     * @param width 宽度
     * @param height 高度，默认为0
     * @param scale 缩放比例，默认为1
     * @param entry 渲染通知栏类名，默认为null，实现NotificationProvider接口
     * @param config 渲染配置，默认为null，实现RenderProcessConfig接口
     */
    fun init(
        width: Int,
        height: Int = 0,
        scale: Float = 1.0f,
        entry: Class<out NotificationProvider>? = null,
        config: RenderProcessConfig? = null
    ) {
        // Passes this view as the RenderCallback, so the proxy's reports land in the overrides
        // below.
        renderService.start(width, height, scale, entry, config, getVid(), this)
        Log.d(TAG, "init: vid is ${getVid()}")
    }

    /**
     * 远程渲染
     * @param renderController 渲染Class
     * @param args 渲染参数
     */
    fun startRender(renderController: Class<out RenderController<*>?>, args: Bundle? = null) {
        renderService.render(renderController, args, getVid())
        Log.d(TAG, "startRender: vid is ${getVid()}")
    }

    /**
     * 销毁远程渲染
     * @param jsonObject 请求对象
     */
    fun destroy(jsonObject: JSONObject? = null) {
        renderService.destroy(jsonObject, getVid())
        Log.d(TAG, "destroy: vid is ${getVid()}")
    }

    /**
     * 向渲染进程发送请求
     */
    fun finish(jsonObject: JSONObject?) {
        // Only sends jsonObject through request for this vid; nothing is torn down here, unlike
        // destroy.
        renderService.request(jsonObject, getVid())
    }

    /**
     * 重置渲染参数
     */
    fun release() {
        // Calls resetFps only; surface state and listeners in this view are left as they are.
        renderService.resetFps()
    }

    /**
     * 获取渲染进程是否还存活
     * @return 是否存活
     */
    fun isRemoteProcessAlive(): Boolean {
        // remotePid stays 0 until onPid arrives, so an earlier call checks pid 0.
        return ProcessUtils2.isProcessAlive(context, remotePid)
    }

    /**
     * 通知渲染进程当前 Surface 已销毁
     */
    fun attach() {
        // Sends the same notice as surfaceDestroyed but keeps surface and size, so
        // notifySurfaceChanged can resend them later.
        renderService.notifySurfaceDestroyed(getVid())
    }

    /**
     * 将当前 Surface 重新通知给渲染进程
     */
    fun notifySurfaceChanged() {
        surface?.let { s ->
            renderService.notifySurfaceChanged(s, surfaceWidth, surfaceHeight, getVid())
        }
    }

    /**
     * 增加接收回调
     */
    fun addRequestListener(requestListener: RequestListener) {
        // Duplicates are allowed: a listener added twice gets each message twice, and one remove
        // call drops only the first copy.
        requestListeners.add(requestListener)
    }

    /**
     * 移除接收回调
     */
    fun removeRequestListener(requestListener: RequestListener) {
        requestListeners.remove(requestListener)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true consumes every event, so the rest of each gesture also reaches this view
        // and is forwarded.
        renderService.dispatchTouchEvent(event, getVid())
        return true
    }

    /**
     * With a surface held, restore is requested at once with the stored size; otherwise
     * pendingRefresh waits for the next surfaceChanged.
     */
    override fun onDestroy() {
        val s = surface
        if (s != null) {
            renderService.restore(s, surfaceWidth, surfaceHeight, getVid())
        } else {
            pendingRefresh = true
        }
    }

    override fun onFpsReport(currentFPS: Float, averageFPS: Float) {
        this.currentFPS = currentFPS
        this.averageFPS = averageFPS
    }

    override fun onPid(pid: Int) {
        this.remotePid = pid
    }

    override fun onShowInputMethod() {
        showSoftInput()
    }

    override fun onHideInputMethod() {
        hideSoftInput()
    }

    override fun onChildMessage(message: JSONObject?) {
        // A null message is dropped before any listener runs.
        message ?: return
        // Iterates over a snapshot so listeners may add or remove listeners inside onRequest.
        requestListeners.toList().forEach {
            it.onRequest(message)
        }
    }

    private fun showSoftInput() {
        // showSoftInput acts on the view it is given, so focus moves to the 1x1 EditText first.
        editText.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(
            editText, InputMethodManager.SHOW_FORCED
        )
    }

    private fun hideSoftInput() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun getVid(): String {
        // The vid is the decimal string of hashCode, which this class does not override, so it
        // stays the same for the instance's lifetime.
        return hashCode().toString()
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        // Nothing is sent here; surfaceChanged follows creation with the size and does the
        // reporting.
        override fun surfaceCreated(holder: SurfaceHolder) {
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // A restore requested while no surface existed takes precedence over a first-time notify
            when {
                pendingRefresh -> {
                    pendingRefresh = false
                    renderService.restore(holder.surface, width, height, getVid())
                }
                // Only the first surface is announced: with no pending restore, a first call at
                // 1080x1920 sends notifySurfaceChanged, while a later change to 1920x1080 with a
                // surface held matches neither branch and just updates the stored fields.
                surface == null -> renderService.notifySurfaceChanged(holder.surface, width, height, getVid())
            }
            // Assigned after the when so the null check above sees the state from before this
            // call.
            surface = holder.surface
            surfaceWidth = width
            surfaceHeight = height
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Clearing surface makes the next surfaceChanged count as a first surface and notify
            // again.
            surface = null
            surfaceWidth = 0
            surfaceHeight = 0
            renderService.notifySurfaceDestroyed(getVid())
        }
    }
}
