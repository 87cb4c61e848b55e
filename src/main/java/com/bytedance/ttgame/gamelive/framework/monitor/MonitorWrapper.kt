/*
 * Acts as a process-wide SdkMonitorDepend that forwards every call to a delegate created
 * reflectively from the class given to setMonitorClass. Until a delegate exists, init does nothing
 * and reportEvent only logs, so setMonitorClass must run first for events to go anywhere.
 */
package com.bytedance.ttgame.gamelive.framework.monitor

import android.content.Context
import android.util.Log
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.depend.SdkMonitorDepend
import org.json.JSONObject

object MonitorWrapper : SdkMonitorDepend {
    private const val TAG = "SDKMonitorWrapper"
    private var delegate: SdkMonitorDepend? = null

    /**
     * Needs a class with a public no-argument constructor; if creation throws, the error is logged
     * and any earlier delegate is kept.
     */
    fun setMonitorClass(clazz: Class<out SdkMonitorDepend>?) {
        if (clazz == null) return
        try {
            delegate = clazz.newInstance()
        } catch (e: Throwable) {
            Log.w(TAG, "setAppendfail", e)
        }
    }

    override fun init(context: Context?, params: JSONObject) {
        delegate?.init(context, params)
    }


    override fun reportEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, logExtr: JSONObject?) {
        // The trailing monitor flag logs true when no delegate is set, which is when the event is
        // dropped.
        AlogLogger.info(
            TAG,
            "monitorEvent: serviceName = $serviceName, " +
                    "category = $category, metric = $metric, logExtr = $logExtr, " +
                    " monitor = ${delegate == null}"
        )
        delegate?.reportEvent(serviceName, category, metric, logExtr)
    }
}
