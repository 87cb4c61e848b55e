/*
 * Forwards monitor init and event calls to a CommonMonitorDepend created at runtime from a class
 * object. Until setDelegateClass succeeds, both calls do nothing, except that reportEvent still
 * logs the service name.
 */
package com.bytedance.ttgame.gamelive.framework.monitor

import android.content.Context
import android.util.Log
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.depend.CommonMonitorDepend
import org.json.JSONObject

object CommonMonitorWrapper : CommonMonitorDepend {

    private const val TAG = "CommonMonitorWrapper"

    private var delegate: CommonMonitorDepend? = null

    fun setDelegateClass(clazz: Class<out CommonMonitorDepend>?) {
        clazz?.let {
            try {
                // Needs a public no-argument constructor. If creation fails, the error is logged
                // and any earlier delegate stays in place; a null class leaves the delegate
                // untouched.
                delegate = it.newInstance()
            } catch (t: Throwable) {
                Log.w(TAG, "setAppendfail", t)
            }
        }
    }

    override fun init(context: Context?, params: JSONObject) {
        delegate?.init(context, params)
    }

    override fun reportEvent(
        serviceName: String?,
        params: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?
    ) {
        delegate?.reportEvent(serviceName, params, metric, extra)
        AlogLogger.info(TAG, serviceName.toString())
    }
}
