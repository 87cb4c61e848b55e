/*
 * Hosts a controller-built view inside a proxy activity and draws it onto a Surface passed in by
 * intent, using a main-thread loop that reschedules itself. The launch intent sets the scale,
 * frame interval and skip count, restores any cached controller and view for this vid, and sends
 * the process id over the socket. A later "render" intent creates the controller and its view,
 * runs queued callbacks and starts the loop. Surface callbacks resize the view in unscaled units,
 * and touch coordinates are divided by the same scale. Teardown either caches the controller and
 * view in companion maps keyed by vid for a later restore, or has the controller destroy the view.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.ttgame.subprocessrenderview.RenderController
import com.bytedance.ttgame.subprocessrenderview.renderer.ViewRenderer
import com.bytedance.ttgame.subprocessrenderview.renderer.ViewRendererFactory
import com.bytedance.ttgame.subprocessrenderview.utils.TimeCostUtils
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ActivityDelegate
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity
import org.json.JSONObject

/**
 * Each instance serves one vid. The companion maps are shared by every instance in the process, so
 * the vid alone ties a restore to an earlier teardown.
 */
open class SubprocessViewRenderer(private val vid: String, activity: ProxyRenderActivity) :
    ActivityDelegate(activity), FpsCounter.FpsListener {

    private val frameTicker = FpsCounter(this)
    private var renderView: View? = null
    private var surface: Surface? = null
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Surface sizes are divided by this to get view sizes: a 1080x1920 surface with coefficient 2
     * lays the view out at 540x960.
     */
    private var scaleCoefficient = 1f
    /**
     * Only handleDestroy sets this; onDestroy then skips destroyRender, so a view torn down on
     * request is not cached.
     */
    private var destroyed = false

    /**
     * Assigned in handleIntent. renderFrame, onSurfaceChanged and destroyRender throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var viewRenderer: ViewRenderer
    private var renderController: RenderController<View>? = null

    /**
     * Delay between loop ticks; the default of 33 ms gives roughly 30 frames per second.
     */
    private var frameIntervalMs = DEFAULT_FRAME_INTERVAL_MS
    /**
     * Copied into pendingSkipFrames on each surface change; while that counter is positive, frames
     * are rendered with the true flag.
     */
    private var skipFrameCount = 0
    private var pendingSkipFrames = 0

    /**
     * Bound to the main looper, so the view is drawn on the UI thread.
     */
    private val renderHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_RENDER_LOOP -> renderFrame()
                else -> {
                    // no-op
                }
            }
        }
    }

    fun getRenderView(): View? = this.renderView

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        Log.d(TAG, "onCreate: vid is $vid")
        // A missing intent or extra gives 1, which leaves sizes and touches unscaled.
        scaleCoefficient = intent?.getFloatExtra("scale_coefficient", 1f) ?: 1f
        viewRenderer = ViewRendererFactory.create(activity, scaleCoefficient)
        val fps = intent?.getIntExtra("set_fps", 0) ?: 0
        if (fps != 0) {
            // Integer division: set_fps 60 gives 16 ms; 0 keeps the default.
            frameIntervalMs = 1000L / fps
        }
        skipFrameCount = intent?.getIntExtra("skip_frame_count", 0) ?: 0
        // At launch only a "restore" event is acted on; a "render" event here is ignored.
        handleIntentEvent(intent, "restore")
        activity.socketClient?.apply {
            write(
                JSONObject().put("type", "send_pid").put("pid", Process.myPid())
                    .put("vid", vid).toString(),
                false
            )
        }
    }

    override fun handleNewIntent(intent: Intent?) {
        super.handleNewIntent(intent)
        Log.d(TAG, "onNewIntent: vid is $vid")
        handleIntentEvent(intent, "render")
        // Runs after the controller is attached, so queued callbacks see the new view.
        dispatchPendingActions()
    }

    private fun dispatchPendingActions() {
        // Walks with an iterator so matching entries can be removed mid-loop; each list for this
        // vid runs once, then is dropped.
        val iterator = pendingActions.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key == vid) {
                entry.value.forEach { callback ->
                    callback(this)
                }
                iterator.remove()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        if (destroyed) {
            return
        }
        destroyRender(true)
    }

    override fun onFpsUpdate(fps: Float, average: Float) {
        activity.socketClient?.apply {
            write(
                JSONObject().put("type", "send_fps").put("current_fps", fps.toDouble())
                    .put("average_fps", average.toDouble()).put("vid", vid)
                    .toString(),
                false
            )
        }
    }

    private fun handleIntentEvent(intent: Intent?, vararg eventName: String) {
        try {
            val name = intent?.getStringExtra("event")
            // With no names given, any event passes. A null event name never matches a non-empty
            // list.
            if (eventName.isEmpty() or eventName.contains(name)) {
                Log.i(TAG, "handleIntentEvent: $name")
                when (name) {
                    "render" -> {
                        attachRenderController(intent!!)
                    }
                    "restore" -> {
                        handleRestore(intent!!)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures such as a bad controller class or cast are logged, not rethrown.
            Log.e(TAG, "handleIntentEvent failed", e)
        }
    }

    /**
     * Draws only when both view and surface exist, but always reschedules, so the loop keeps
     * ticking while the surface is absent.
     */
    private fun renderFrame() {
        TimeCostUtils.logInterval("renderViewLoop")
        val localSurface = surface
        val view = renderView
        if (view != null && localSurface != null) {
            TimeCostUtils.mark("render")
            view.invalidate()
            // With skipFrameCount 3, the first three frames after a surface change use the true
            // flag.
            if (pendingSkipFrames > 0) {
                viewRenderer.render(view, true)
                pendingSkipFrames--
            } else {
                viewRenderer.render(view, false)
            }
            TimeCostUtils.logElapsed("render")
            frameTicker.recordFrame()
        }
        renderHandler.sendEmptyMessageDelayed(MSG_RENDER_LOOP, frameIntervalMs)
    }

    private fun attachRenderController(intent: Intent) {
        // The extra carries a Class object, instantiated through its no-argument constructor.
        val controllerClass = intent.getSerializableExtra("render_controller")
        if (controllerClass is Class<*>) {
            // new controller
            @Suppress("UNCHECKED_CAST")
            val newController =
                controllerClass.newInstance() as RenderController<View>
            renderController = newController
            activity.socketClient?.let {
                newController.setCallback(MessageSender(it, vid))
            }
            renderView = newController.createView(
                activity.applicationContext,
                activity.containerLayout as FrameLayout,
                intent.extras,
                scaleCoefficient
            )
            // The size is 0x0 until a surface size is known; onSurfaceChanged later updates it.
            activity.containerLayout
                .addView(renderView, ViewGroup.LayoutParams(viewWidth, viewHeight))
        } else if (renderController == null || renderView == null) {
            // No new class and nothing attached: the method returns without touching the loop.
            Log.e(TAG, "RenderController must not be null")
            return
        }
        // Drops any queued tick so the direct call below does not start a second loop.
        renderHandler.removeMessages(MSG_RENDER_LOOP)
        renderFrame()
    }

    fun onSurfaceChanged(surface: Surface, width: Int, height: Int) {
        Log.d(TAG, "handleSurfaceChanged: vid is $vid")
        this@SubprocessViewRenderer.surface = surface
        viewWidth = (width / scaleCoefficient).toInt()
        viewHeight = (height / scaleCoefficient).toInt()
        viewRenderer.setSurface(surface, viewWidth, viewHeight)
        renderView?.apply updateView@{
            this@updateView.layoutParams?.apply {
                this.width = viewWidth
                this.height = viewHeight
            }
            // Measures and lays out at the exact new size right away, without waiting for a layout
            // pass.
            this@updateView.measure(
                View.MeasureSpec.makeMeasureSpec(
                    viewWidth,
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(
                    viewHeight,
                    View.MeasureSpec.EXACTLY
                )
            )
            this@updateView.layout(0, 0, viewWidth, viewHeight)
        }
        // Restarts the skip countdown for the new surface.
        pendingSkipFrames = skipFrameCount
    }

    private fun handleRestore(intent: Intent) {
        Log.d(TAG, "handleRestore: vid is $vid")
        // Entries are taken out of the caches so they are restored only once.
        cachedControllers[vid]?.let {
            renderController = it
            cachedControllers.remove(vid)
        }
        cachedViews[vid]?.let {
            renderView = it
            cachedViews.remove(vid)
        }
        // A missing width or height gives 0.
        viewWidth = (intent.getIntExtra("width", 0) / scaleCoefficient).toInt()
        viewHeight = (intent.getIntExtra("height", 0) / scaleCoefficient).toInt()
        val newSurface = intent.getParcelableExtra<Surface>("surface")
        if (newSurface != null) {
            surface = newSurface
            viewRenderer.setSurface(newSurface, viewWidth, viewHeight)
        }
        // The cached view was removed from its container at teardown, so it is added again here.
        renderView?.let {
            activity.containerLayout
                .addView(it, ViewGroup.LayoutParams(viewWidth, viewHeight))
        }
        // The loop starts only when a view and a surface are both present.
        if (renderView != null && newSurface != null) {
            renderFrame()
        }
    }

    fun handleSurfaceDestroyed() {
        Log.d(TAG, "handleSurfaceDestroyed: vid is $vid")
        // Later ticks skip drawing until onSurfaceChanged supplies a new surface.
        surface?.release()
        surface = null
        viewWidth = 0
        viewHeight = 0
    }

    fun handleRenderEvent(timestamp: Long, data: JSONObject?) {
        // Data reaches the controller only while a view exists.
        renderView?.let { renderController?.bindView(activity, it, data) }
    }

    fun handleDestroy(timestamp: Long, data: JSONObject?) {
        Log.d(TAG, "handleDestroy: vid is $vid")
        // Set before teardown so a later onDestroy does not cache this vid again.
        destroyed = true
        if (data != null) {
            // The final data is bound before the view is torn down.
            handleRenderEvent(timestamp, data)
        }
        destroyRender(false)
    }

    fun handleFrameSync(timestamp: Long, data: JSONObject?) {
        // The arguments are unused; only the fps counter is reset.
        frameTicker.reset()
    }

    fun dispatchTouch(event: MotionEvent?): Boolean {
        val view = renderView
        if (view == null || event == null) {
            return false
        }
        if (scaleCoefficient != 1f) {
            // Changes the event in place: x 200 with coefficient 2 becomes 100, matching the
            // view's unscaled layout.
            event.setLocation(event.x / scaleCoefficient, event.y / scaleCoefficient)
        }
        return view.dispatchTouchEvent(event)
    }

    private fun destroyRender(renderOnce: Boolean) {
        // Stops the loop first so no tick draws onto the surface released below.
        renderHandler.removeCallbacksAndMessages(null)
        activity.socketClient?.apply {
            val msg = JSONObject().put("type", "destroy").put("vid", vid).toString()
            write(msg, false)
        }
        viewRenderer.release(renderView)
        surface?.release()
        // True when called from onDestroy, false from handleDestroy.
        if (renderOnce) {
            // keep controller and view so a later restore can reattach them
            renderController?.let {
                cachedControllers[vid] = it
            }
            renderView?.let {
                activity.containerLayout.removeView(it)
                cachedViews[vid] = it
            }
        } else {
            renderController?.destroyView(activity, renderView)
        }
        // The view reference is cleared in both branches; the controller field keeps its value.
        renderView = null
    }

    companion object {
        private const val TAG = "ViewRenderActivity"
        private const val MSG_RENDER_LOOP = 0

        private const val DEFAULT_FRAME_INTERVAL_MS = 33L
        /**
         * Callbacks keyed by vid, run by dispatchPendingActions after that vid's next "render"
         * intent.
         */
        internal val pendingActions = HashMap<String, ArrayList<SubprocessViewRenderer.() -> Unit>>()
        /**
         * Holds views across instances in the process until handleRestore claims them.
         */
        private var cachedViews = HashMap<String, View>()
        private var cachedControllers = HashMap<String, RenderController<View>>()
    }
}
