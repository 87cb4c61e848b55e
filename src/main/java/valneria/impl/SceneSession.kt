package valneria.impl

import com.bytedance.ttgame.perfsight.core.merge
import org.json.JSONObject

/**
 * One started scene: its agents run on the loop thread until stop, which hands one record per
 * agent to ValneRiaImpl.upload.
 */
class SceneSession(private val scene: String, private val sample: String) {
    private val agents = ArrayList<AgentTask>()
    private val tags = JSONObject()
    private val params = JSONObject()

    fun getScene(): String = scene

    fun getAgents(): MutableList<AgentTask> = agents

    fun addTag(key: String, value: String) {
        tags.put(key, value)
    }

    fun addParams(json: JSONObject) {
        merge(params, json)
    }

    fun startAgents() {
        val handler = ValneRiaImpl.instance.loopThread?.handler ?: return
        agents.forEach { it.start(handler) }
    }

    fun stop() {
        for (agent in agents) {
            val record = agent.stop()
            record["scene"] = scene
            record["sample"] = sample
            record["tags"] = tags
            record["params"] = JSONObject(params.toString())
            ValneRiaImpl.instance.upload(record)
        }
    }
}
