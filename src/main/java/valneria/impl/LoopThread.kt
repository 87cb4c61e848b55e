package valneria.impl

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/**
 * The SDK's own thread: ValneRiaImpl posts its calls here, and the scene agents sample on it.
 */
class LoopThread(name: String) : HandlerThread(name), Handler.Callback {
    @Volatile
    var isStopped = false
        private set

    /** Ready once the thread runs (getLooper waits for it); null after it has ended. */
    val handler: Handler? by lazy { looper?.let { Handler(it, this) } }

    override fun quitSafely(): Boolean {
        isStopped = true
        return super.quitSafely()
    }

    override fun handleMessage(msg: Message): Boolean {
        val impl = ValneRiaImpl.instance
        when (msg.what) {
            ValneRiaImpl.MSG_INIT -> {
                SceneManager.load(impl.getConfig()?.configGet?.request())
                impl.triggerCheck()
            }
            ValneRiaImpl.MSG_START -> impl.handleStart(msg)
            ValneRiaImpl.MSG_STOP -> impl.handleStop(msg)
            ValneRiaImpl.MSG_UPDATE_HEADER -> impl.handleHeaderUpdate(msg)
            ValneRiaImpl.MSG_FLUSH -> impl.flushDataCache()
            // trigger mode (agents started by thresholds rather than scenes) has no config here
            else -> return false
        }
        return true
    }
}
