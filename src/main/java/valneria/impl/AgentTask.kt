package valneria.impl

import android.os.Handler
import android.os.SystemClock
import com.bytedance.ttgame.perfsight.adapter.IAgent
import com.bytedance.ttgame.perfsight.adapter.IAgentPlugin
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs one agent for a scene: a sample every interval seconds (none for 0), kept in the record
 * when detail is set; stop ends the round and gives the record.
 */
class AgentTask(
    private val agent: IAgent,
    private val interval: Int,
    private val type: Int,
    private val detail: Int
) : Runnable {
    private var plugins: ArrayList<IAgentPlugin>? = null
    private var handler: Handler? = null
    private var startTime = 0L
    private val samples = JSONArray()

    fun setPlugins(plugins: ArrayList<IAgentPlugin>?) {
        this.plugins = plugins
    }

    fun start(handler: Handler) {
        this.handler = handler
        startTime = SystemClock.uptimeMillis()
        agent.onStart()
        if (interval > 0) {
            handler.postDelayed(this, interval * 1000L)
        }
    }

    override fun run() {
        val data = agent.sampleData(interval)
        if (data != null && detail != 0) {
            samples.put(JSONObject(data as Map<*, *>))
        }
        handler?.postDelayed(this, interval * 1000L)
    }

    fun stop(): HashMap<String, Any> {
        handler?.removeCallbacks(this)
        val cost = SystemClock.uptimeMillis() - startTime
        agent.onStop(cost)
        val record = HashMap<String, Any>()
        record["agent"] = agent.getName() ?: ""
        record["type"] = type
        record["cost"] = cost
        record["data"] = agent.getDataBeforeEnd() ?: JSONObject()
        if (detail != 0) {
            record["samples"] = samples
        }
        return record
    }
}
