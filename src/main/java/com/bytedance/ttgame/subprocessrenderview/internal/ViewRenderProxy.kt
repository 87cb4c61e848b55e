/*
 * Drives a render activity and a bound service in another process, and relays per-view events back
 * through a socket server. start registers a callback, starts the socket server, launches the
 * render entry activity with the "start" event and binds the service. After that, render, restore
 * and the socket messages address a view by its uid. Service calls made before the binder arrives
 * can be queued and are replayed in onServiceConnected. The companion holds one shared instance
 * and a static callback map, and destroy tears the instance down once that map is empty.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import com.bytedance.ttgame.subprocessrenderview.NotificationProvider
import com.bytedance.ttgame.subprocessrenderview.RenderController
import com.bytedance.ttgame.subprocessrenderview.RenderProcessConfig
import com.bytedance.ttgame.subprocessrenderview.utils.ServiceConnectionHelper
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity
import org.json.JSONObject

class ViewRenderProxy(private val context: Context){

    /**
     * Null until the binder connects, and reset to null on disconnect or binder death; every
     * service call checks it first.
     */
    private var service:IViewRenderService? = null
    /**
     * Records whether bindService succeeded, so release unbinds only a binding that was made.
     */
    private var bound:Boolean = false
    // Actions queued while the service is not yet connected
    private val pendingActions:MutableList<(IViewRenderService) -> Unit> = ArrayList()
    /**
     * Taken from a static counter at construction, so the first instance gets 0 and the next 1. It
     * is sent to the activity as server_id and given to the IpcServer.
     */
    private val serverId:Int = sInstanceCounter ++
    private var config:RenderProcessConfig = object:RenderProcessConfig{
        override fun getServiceClass(): Class<out ViewRenderService> = ViewRenderService::class.java
        override fun getRenderEntry(): Class<out ProxyRenderActivity> = ProxyRenderActivity::class.java
    }
    private val connection:ServiceConnection = object:ServiceConnection{
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Run the queued actions before the service is published
            service = IViewRenderService.Stub.asInterface(binder).also {
                // A DeadObjectException from one action is logged and the remaining actions still
                // run; other exceptions propagate out of the callback.
                pendingActions.forEach { action ->
                    try {
                        action(it)
                    } catch (e:DeadObjectException){
                        Log.w(TAG, "Remote service died onServiceConnected")
                    }
                }
                // Clearing the queue stops the same actions from replaying on a later
                // reconnection.
                pendingActions.clear()
            }

            binder?.apply {
                try {
                    // If the remote process dies, the reference is dropped, so later calls return
                    // defaults or queue instead of hitting a dead binder.
                    linkToDeath(object : IBinder.DeathRecipient {
                        override fun binderDied() {
                            Log.e(TAG, "ViewRenderService binder died")
                            service = null
                        }
                    }, 0)
                } catch ( e: RemoteException) {
                    e.printStackTrace()
                } catch ( e: Error) {
                    e.printStackTrace()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }
    /**
     * Built with this instance's serverId and MessageDispatcher, so every incoming message is
     * routed through the static callback map.
     */
    private val messageSender:ViewRenderSocket.IpcServer = ViewRenderSocket.IpcServer(context, serverId, MessageDispatcher)

    companion object{
        private const val TAG:String = "ViewRenderProxy"

        private var sInstanceCounter:Int = 0
        private var sInstance:ViewRenderProxy? = null
        internal val sCallbacks:HashMap<String, RenderCallback> = HashMap()

        // The first caller's context is kept for the life of the instance; later contexts are
        // ignored until release clears it.
        fun getOrCreate(context: Context):ViewRenderProxy{
            if(sInstance == null){
                sInstance = ViewRenderProxy(context)
            }
            return sInstance!!
        }
    }

    /**
     * fps, skipFrameCount and scaleCoefficient are stored before createIntent runs, because
     * createIntent copies them into every activity intent. A callback is registered only when both
     * uid and callback are non-null.
     */
    fun start(fps:Int, skipFrameCount:Int, scaleCoefficient:Float = 1.0f, notificationCreator:Class<out NotificationProvider>? = null, config:RenderProcessConfig? = null, uid:String? = null, callback:RenderCallback? = null){
        if(config != null){
            this.config = config
        }
        this.fps = fps
        this.skipFrameCount = skipFrameCount
        this.scaleCoefficient = scaleCoefficient
        if(uid != null && callback != null){
            sCallbacks[uid] = callback
        }
        messageSender.start()
        createIntent(context, "start").apply {
            putExtra("vid", uid)
        }.run {
            context.startActivity(this)
        }
        Intent(context, this.config.getServiceClass()).apply {
            putExtra("notification_creator", notificationCreator)
        }.run {
            // bindService is evaluated first. The || then keeps bound true when an earlier start
            // already bound and this call returns false.
            bound = context.bindService(this, connection, Context.BIND_AUTO_CREATE) || bound
        }
    }

    /**
     * renderParam extras are merged into the same intent after vid and render_controller, so a
     * matching key in renderParam overwrites them.
     */
    fun render(renderController:Class<out RenderController<*>>, renderParam:Bundle?, uid:String? = null){
        createIntent(context, "render").apply {
            putExtra("vid", uid)
            putExtra("render_controller", renderController)
            renderParam?.apply {
                putExtras(renderParam)
            }
        }.run {
            context.startActivity(this)
        }
    }

    /**
     * Passing true queues the call while the service is unbound, so an early surface still arrives
     * after connection. Touch events, by contrast, are dropped.
     */
    fun notifySurfaceChanged(surface:Surface, width:Int, height:Int, uid:String? = null) = runOnService({ it.surfaceChanged(surface, width, height, uid) }, true)
    
    fun notifySurfaceDestroyed(uid:String? = null) = runOnService({ it.surfaceDestroyed(uid) }, true)
    
    /**
     * The event is copied with MotionEvent.obtain before being handed to the service.
     */
    fun dispatchTouchEvent(ev:MotionEvent, uid:String? = null) = runOnService({ it.dispatchTouchEvent(MotionEvent.obtain(ev), uid) })
    
    /**
     * The destroy message is written before the callback is removed. release runs only once no
     * callback remains, and that also happens with a null uid when the map is already empty.
     */
    fun destroy(data: JSONObject? = null, uid:String? = null) {
        buildMessage("destroy", uid).apply {
            put("data", data)
        }.run {
            messageSender.write(this.toString(), true)
        }
        uid?.run {
            sCallbacks.remove(this)
        }
        if(sCallbacks.isEmpty()){
            release()
        }
    }

    private fun release() {
        messageSender.stop()
        // The service is unbound whenever it was bound. The next getOrCreate then builds a new
        // instance with a new serverId.
        if(bound){
            ServiceConnectionHelper.unbind(context, connection)
            bound = false
        }
        sInstance = null
    }

    /**
     * Fire-and-forget: no reply is awaited here. Any answer would come back as a child_to_main
     * message through MessageDispatcher.
     */
    fun request(data:JSONObject?, uid:String? = null) {
        buildMessage("request", uid).apply {
            put("data", data)
        }.run {
            messageSender.write(this.toString(), true)
        }
    }

    fun restore(surface: Surface, width: Int, height: Int, uid: String? = null) {
        createIntent(context, "restore").apply {
            putExtra("vid", uid)
            putExtra("surface", surface)
            putExtra("width", width)
            putExtra("height", height)
        }.run {
            context.startActivity(this)
        }
    }

    /**
     * Zero until start sets them; createIntent reads them for each intent.
     */
    private var fps:Int = 0
    private var skipFrameCount:Int = 0
    private var scaleCoefficient:Float = 1.0f
    
    fun resetFps(uid:String? = null) {
        buildMessage("reset_fps", uid).run {
            messageSender.write(this.toString(), true)
        }
    }

    /**
     * send_time is the wall-clock time of building, in milliseconds.
     */
    private fun buildMessage(event:String, uid:String?):JSONObject {
        return JSONObject().apply {
            put("vid", uid)
            put("type", event)
            put("send_time", System.currentTimeMillis())
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-activity context. The target comes
     * from the current config, so intents built before start use the default render entry.
     */
    private fun createIntent(context: Context, event:String):Intent{
        return Intent(context, config.getRenderEntry()).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("event", event)
            putExtra("server_id", serverId)
            putExtra("set_fps", fps)
            putExtra("skip_frame_count", skipFrameCount)
            putExtra("scale_coefficient", scaleCoefficient)
            putExtra("send_time", System.currentTimeMillis())
        }
    }

    /**
     * Returns the action's result, or the default when service is null or the call throws
     * DeadObjectException; unlike runOnService it never queues.
     */
    fun <R> invokeService(action: (IViewRenderService) -> R, defaultResultIfServiceIsNull: R):R{
        service?.apply {
            try {
                return action(this)
            } catch (e:DeadObjectException){
                Log.w(TAG, "Remote service died while using service")
            }
        }
        return defaultResultIfServiceIsNull
    }

    /**
     * With lazy true, an action is queued only when service is null. A DeadObjectException on a
     * non-null service is just logged, and that action is not queued.
     */
    fun runOnService(action:(IViewRenderService) -> Unit, lazy:Boolean = false){
        service?.apply {
            try {
                action(this)
            } catch (e:DeadObjectException){
                Log.w(TAG, "Remote service died while using service")
            }
        } ?: run {
            if(lazy){
                pendingActions.add(action)
            }
        }
    }

    /**
     * MessageDispatcher invokes these methods, one for each incoming message type; destroy,
     * request and reset_fps messages flow the other way, through messageSender.
     */
    interface RenderCallback{
        fun onFpsReport(currentFps:Float, averageFps:Float)
        fun onPid(pid:Int)
        fun onChildMessage(data:JSONObject?)
        fun onDestroy()
        fun onShowInputMethod()
        fun onHideInputMethod()
    }
}
