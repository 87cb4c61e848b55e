package com.bytedance.ttgame.perfsight

import android.content.Context
import android.util.Printer
import com.bytedance.ttgame.module.quality.api.ICache
import com.bytedance.ttgame.perfsight.adapter.IAgent
import com.bytedance.ttgame.perfsight.adapter.IAgentPlugin
import com.bytedance.ttgame.perfsight.adapter.IConfigGet
import com.bytedance.ttgame.perfsight.adapter.IMonitor
import com.bytedance.ttgame.perfsight.core.ContextProvider
import org.json.JSONObject

/**
 * What ValneRia.init is given: the ids for the reports, the agent classes and their plugins by
 * agent key, the monitors that receive each record in order, and where the scene config comes
 * from. Built with Builder; build() hands the context to the agents.
 */
class ValneRiaConfig private constructor(builder: Builder) {
    val deviceId: String = builder.deviceId
    val appId: String = builder.appId
    val channel: String = builder.channel
    val serverRegion: Int = builder.serverRegion
    val mainProcess: Boolean = builder.mainProcess
    val configGet: IConfigGet? = builder.configGet
    val agents: Map<String, Class<out IAgent>> = builder.agents
    val agentPlugins: Map<String, ArrayList<IAgentPlugin>?>? = builder.agentPlugins
    val monitor: List<IMonitor> = builder.monitors
    val context: Context? = builder.context
    val delayUpload: Boolean = builder.delayUpload
    val logger: Printer? = null
    val cache: ICache? = null
    val headers: JSONObject? = null
    val updateVersion: String = ""
    val appName: String = context?.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: ""
    val graphicLevel: Int = 0
    val isEmulator: Boolean = false

    class Builder {
        internal var deviceId = ""
        internal var appId = ""
        internal var channel = ""
        internal var serverRegion = 0
        internal var mainProcess = false
        internal var configGet: IConfigGet? = null
        internal val agents = HashMap<String, Class<out IAgent>>()
        internal var agentPlugins: HashMap<String, ArrayList<IAgentPlugin>?>? = null
        internal val monitors = ArrayList<IMonitor>()
        internal var context: Context? = null
        internal var delayUpload = false

        fun deviceId(deviceId: String) = apply { this.deviceId = deviceId }
        fun appId(appId: String) = apply { this.appId = appId }
        fun channel(channel: String) = apply { this.channel = channel }
        fun serverRegion(region: Int) = apply { this.serverRegion = region }
        fun mainProcess(mainProcess: Boolean) = apply { this.mainProcess = mainProcess }
        fun configGet(configGet: IConfigGet) = apply { this.configGet = configGet }
        fun agent(key: String, clazz: Class<out IAgent>) = apply { agents[key] = clazz }
        fun plugin(key: String, plugin: IAgentPlugin) = apply {
            val plugins = agentPlugins ?: HashMap<String, ArrayList<IAgentPlugin>?>().also { agentPlugins = it }
            plugins.getOrPut(key) { ArrayList() }!!.add(plugin)
        }
        fun monitor(monitor: IMonitor) = apply { monitors.add(monitor) }
        fun context(context: Context) = apply { this.context = context }
        fun delayUpload(delayUpload: Boolean) = apply { this.delayUpload = delayUpload }

        fun build(): ValneRiaConfig {
            ContextProvider.set(context)
            return ValneRiaConfig(this)
        }
    }
}
