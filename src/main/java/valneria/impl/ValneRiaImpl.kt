/*
 * Implements the ValneRia API as one shared instance that turns public calls into messages posted
 * to a LoopThread handler, and supplies the handle* methods that act on those messages. Starting a
 * scene either uses every global agent config or picks the first per-scene config item whose
 * filter and sample match, builds a SceneSession of AgentTask runnables and records it in scenes
 * by name; stopping stops and removes it. commonParams is built from config and device data, grows
 * with header merges and goes with every record to each IMonitor in order. init must run first:
 * before it there is no loop thread, so the message-posting methods return without doing anything.
 */
package valneria.impl

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.ttgame.perfsight.ValneRia
import com.bytedance.ttgame.perfsight.ValneRiaConfig
import com.bytedance.ttgame.perfsight.adapter.IAgent
import com.bytedance.ttgame.perfsight.adapter.IAgentPlugin
import com.bytedance.ttgame.perfsight.adapter.IMonitor
import com.bytedance.ttgame.perfsight.core.ContextProvider
import com.bytedance.ttgame.perfsight.core.Logger
import com.bytedance.ttgame.perfsight.core.merge
import com.bytedance.ttgame.perfsight.status.Display
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class ValneRiaImpl : ValneRia() {
    /**
     * Records held back while config is null or delayUpload is set; upload creates the list on
     * first use and flushDataCache empties it.
     */
    private var dataCache: ArrayList<HashMap<String, Any>>? = null
    /**
     * Running sessions keyed by scene name; handleStart ignores a name already present and
     * handleStop removes it, so each name has at most one session here.
     */
    private val scenes: MutableMap<String, SceneSession> = ConcurrentHashMap()
    /**
     * Device and app fields sent with every monitor upload and read by matchesFilter; written by
     * fillCommonParams and handleHeaderUpdate.
     */
    private val commonParams = JSONObject()
    /**
     * Assigned once by init; other classes can read it but only this class sets it.
     */
    var loopThread: LoopThread? = null
        private set
    private var config: ValneRiaConfig? = null
    private val started = AtomicBoolean(false)
    /**
     * Set only in init when config.agentPlugins is non-null; startAgent attaches plugins to agents
     * only when this is true.
     */
    private var agentPluginsEnabled = false
    /**
     * True when no loop thread exists yet, which makes every public message sender a no-op before
     * init.
     */
    private val isLoopStopped: Boolean
        private get() = loopThread?.isStopped ?: true

    /**
     * Fixed device fields are always written; fields taken from a null config give null values,
     * which org.json drops instead of storing. Config headers, if any, are merged in last; with no
     * headers the method returns right after the fixed fields.
     */
    private fun fillCommonParams() {
        commonParams.put("app_v", appVersion)
        commonParams.put("app_lv", config?.updateVersion)
        commonParams.put("app_name", config?.appName)
        commonParams.put("channel", config?.channel)
        commonParams.put("region", config?.serverRegion)
        commonParams.put("device", Build.MODEL)
        commonParams.put("brand", Build.BRAND)
        commonParams.put("os_p", "android")
        commonParams.put("os_v", Build.VERSION.RELEASE)
        commonParams.put("os_v_int", Build.VERSION.SDK_INT)
        commonParams.put("app_id", config?.appId)
        commonParams.put("graphic", config?.graphicLevel)
        commonParams.put("is_simu", config?.isEmulator)
        commonParams.put("multi_refresh_rate", Display.supportMultipleRefreshRate())
        commonParams.put("sdk_v", 1)
        val headers = config?.headers ?: return
        merge(commonParams, headers)
    }

    /**
     * Reads versionName from the package manager; a missing context, a missing name or any thrown
     * error all yield an empty string.
     */
    private val appVersion: String
        private get() {
            try {
                val context = ContextProvider.get()
                val versionName =
                    context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName
                return versionName ?: ""
            } catch (ignore: Throwable) {
            }
            return ""
        }

    /**
     * Outside scene mode the check is posted to the loop as MSG_CHECK_TRIGGER; in scene mode
     * commonParams is refilled at once on the calling thread.
     */
    fun triggerCheck() {
        if (!SceneManager.isSceneMode) {
            loopThread?.handler?.sendEmptyMessage(MSG_CHECK_TRIGGER)
        } else {
            fillCommonParams()
        }
    }

    /**
     * Posts MSG_FLUSH to the loop handler instead of draining dataCache on the caller's thread.
     */
    public override fun flush() {
        if (isLoopStopped) {
            return
        }
        val handler: Handler = loopThread?.handler ?: return
        val msg = handler.obtainMessage()
        msg.what = MSG_FLUSH
        msg.sendToTarget()
    }

    /**
     * Uploads cached records in insertion order; a record that throws is logged and skipped, and
     * the whole cache is cleared afterwards, so failed records are not kept for another try.
     */
    fun flushDataCache() {
        if (dataCache == null || dataCache!!.isEmpty()) {
            return
        }
        Logger.w("ValneRiaImpl", "dataCache: " + dataCache!!.size)
        dataCache!!.forEach {
            try {
                uploadData(it)
            } catch (thr: Throwable) {
                Logger.e("ValneRiaImpl", "something wrong with upload when flush")
                thr.printStackTrace()
            }
        }
        dataCache!!.clear()
    }

    override fun getAppId(): String {
        return config?.appId ?: ""
    }

    override fun getConfig(): ValneRiaConfig? {
        return config
    }

    override fun getDeviceId(): String {
        return config?.deviceId ?: ""
    }

    override fun getPlugins(): JSONObject? {
        return SceneManager.getPluginConfig()
    }

    /**
     * Unlike quit, this skips the isLoopStopped check and asks the loop to quit directly.
     */
    fun quitLoop() {
        loopThread?.quitSafely()
    }

    /**
     * Only the main process is set up, and compareAndSet lets only the first call through; any
     * later call is ignored, even one with a different config.
     */
    override fun init(config: ValneRiaConfig) {
        if (!config.mainProcess) {
            return
        }
        if (!started.compareAndSet(false, true)) {
            return
        }
        this.config = config
        // Logger and cache are installed before the loop thread starts, so messages handled on the
        // loop already find them.
        if (config.logger != null) {
            Logger.set(config.logger!!)
        }
        if (config.cache != null) {
            CacheManager.setCache(config.cache!!)
        }
        LoopThread("valneRia-loop").also {
            loopThread = it
            it.start()
            // MSG_INIT is the first message this method posts to the new loop.
            it.handler?.sendEmptyMessage(MSG_INIT)
        }
        // Every plugin in every list gets onInit on the calling thread, and plugin support is
        // switched on for startAgent.
        if (config.agentPlugins != null) {
            agentPluginsEnabled = true
            for (list in config.agentPlugins!!.values) {
                list?.forEach {
                    it.onInit(ContextProvider.get())
                }
            }
        }
    }

    override fun quit() {
        if (isLoopStopped) {
            return
        }
        loopThread?.quitSafely()
    }

    /**
     * The scene name travels as msg.obj; no Bundle is attached, so createSession finds no start
     * tags.
     */
    override fun start(scene: String) {
        if (isLoopStopped) {
            return
        }
        val handler: Handler = loopThread?.handler ?: return
        val msg = handler.obtainMessage()
        msg.what = MSG_START
        msg.obj = scene
        msg.sendToTarget()
    }

    override fun stop(scene: String) {
        if (isLoopStopped) {
            return
        }
        val handler: Handler = loopThread?.handler ?: return
        val msg = handler.obtainMessage()
        msg.what = MSG_STOP
        msg.obj = scene
        handler.sendMessage(msg)
    }

    /**
     * The header is merged into commonParams later on the loop thread by handleHeaderUpdate.
     */
    override fun updateHeader(header: JSONObject?) {
        if (isLoopStopped) {
            return
        }
        val handler: Handler = loopThread?.handler ?: return
        val msg = handler.obtainMessage()
        msg.what = MSG_UPDATE_HEADER
        msg.obj = header
        msg.sendToTarget()
    }

    /**
     * Runs on the loop thread. Global scene mode skips the per-scene configs. Otherwise items are
     * tried in order and the first that passes matchesFilter wins; for example with items [A whose
     * filter fails, B with sample "*"], B starts the session. An item that throws is logged and
     * the next one is tried.
     */
    fun handleStart(msg: Message) {
        val start = SystemClock.uptimeMillis()
        val scene = msg.obj as String
        if (scenes.containsKey(scene)) {
            return
        }
        if (SceneManager.isGlobalScene) {
            startGlobalScene(scene, msg, start)
            return
        }
        val sceneConfigs: Map<String, JSONArray>? = SceneManager.sceneConfigs
        val configs: JSONArray? = sceneConfigs?.get(scene)
        if (configs == null || configs.length() <= 0) {
            return
        }
        var i = 0
        val len = configs.length()
        while (i < len) {
            try {
                val item = configs[i] as JSONObject
                val filter = item.optJSONObject("filter")
                val sample = item.optString("sample")
                if (matchesFilter(filter, sample)) {
                    val session = createSession(scene, sample, msg)
                    // Each entry of the item's optional tag object is added to the session as a
                    // string.
                    val tag = item.optJSONObject("tag")
                    if (tag != null) {
                        val keys = tag.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = tag.optString(key)
                            session.addTag(key, value)
                        }
                    }
                    startSceneAgents(session, item)
                    Logger.d("ValneRiaImpl", "start scene cost " + (SystemClock.uptimeMillis() - start))
                    // Later items are not tried even when startSceneAgents found no agents and
                    // left the session unregistered.
                    return
                }
            } catch (thr: Throwable) {
                Logger.e("ValneRiaImpl", "check scene array item failed, $thr")
            }
            i++
        }
    }

    /**
     * A scene with no running session is ignored; otherwise its agents are stopped before the
     * entry is removed.
     */
    fun handleStop(msg: Message) {
        val scene = msg.obj as String
        val session = scenes[scene]
        if (session != null) {
            session.stop()
            scenes.remove(scene)
        }
    }

    /**
     * Start tags come as a JSON string under "_start_tags" in the message Bundle; a string that
     * fails to parse is logged and the session goes on without those params.
     */
    private fun createSession(scene: String, sample: String, msg: Message): SceneSession {
        val session = SceneSession(scene, sample)
        if (msg.data != null) {
            val startTags = msg.data!!.getString("_start_tags") ?: ""
            if (!TextUtils.isEmpty(startTags)) {
                try {
                    session.addParams(JSONObject(startTags))
                } catch (th: Throwable) {
                    Logger.e("ValneRiaImpl", "get start params failed, $th")
                    th.printStackTrace()
                }
            }
        }
        return session
    }

    /**
     * Every key in globalAgentConfigs is tried, with its own object passed as both the agents
     * source and the agent config, and the sample is fixed to "out".
     */
    private fun startGlobalScene(scene: String, msg: Message, start: Long) {
        Logger.d("ValneRiaImpl", "start scene $scene")
        val session = createSession(scene, "out", msg)
        val configs: HashMap<String, JSONObject>? = SceneManager.globalAgentConfigs
        configs?.keys?.forEach { key: String ->
            val config = SceneManager.globalAgentConfigs?.get(key)
            if (config != null) {
                startAgent(config, key, session, config)
            }
        }
        // The session is started and registered only when at least one agent was built; otherwise
        // it is dropped with a warning.
        if (session.getAgents().size > 0) {
            session.startAgents()
            scenes[session.getScene()] = session
            Logger.d("ValneRiaImpl", "start scene cost " + (SystemClock.uptimeMillis() - start))
            Logger.d("ValneRiaImpl", "start scene " + session.getScene() + " success with " + session.getAgents().size + " agents")
        } else {
            Logger.w("ValneRiaImpl", "no agent found for scene " + session.getScene())
        }
    }

    /**
     * Each key of the item's "agent" object is offered to startAgent; the session is started and
     * stored in scenes only if one or more agents were added.
     */
    private fun startSceneAgents(session: SceneSession, item: JSONObject?) {
        Logger.d("ValneRiaImpl", "start scene " + session.getScene())
        val agents = item?.optJSONObject("agent")
        if (agents != null) {
            val iterator = agents.keys()
            while (iterator.hasNext()) {
                startAgent(agents, iterator.next(), session)
            }
        }
        if (session.getAgents().size > 0) {
            session.startAgents()
            scenes[session.getScene()] = session
            Logger.d("ValneRiaImpl", "start scene " + session.getScene() + " success with " + session.getAgents().size + " agents")
        } else {
            Logger.w("ValneRiaImpl", "no agent found for scene " + session.getScene())
        }
    }

    fun handleHeaderUpdate(msg: Message) {
        val header = msg.obj as JSONObject
        merge(commonParams, header)
    }

    /**
     * The agent config is the explicit config when given, else agents[key]. The implementation
     * class is looked up by the same key in config.agents and instantiated by reflection; a
     * missing class or config adds nothing.
     */
    private fun startAgent(agents: JSONObject, key: String, session: SceneSession, config: JSONObject? = null) {
        var agent: JSONObject? = config
        if (agent == null) {
            agent = agents.optJSONObject(key)
        }
        val clazz = this.config?.agents?.get(key)
        val sceneAgent = clazz?.newInstance() as IAgent?
        if (sceneAgent == null || agent == null) {
            return
        }
        val sceneAgentRunnable = AgentTask(
            sceneAgent,
            getIntParam(key, agent, "interval"),
            getIntParam(key, agent, "type"),
            getIntParam(key, agent, "detail")
        )
        // Plugins are looked up by the agent key; a key with no plugin list passes null to
        // setPlugins.
        if (agentPluginsEnabled) {
            var agentPlugins: ArrayList<IAgentPlugin>? = null
            if (this.config?.agentPlugins != null) {
                agentPlugins = this.config?.agentPlugins?.get(key)
            }
            sceneAgentRunnable.setPlugins(agentPlugins)
        }
        session.getAgents().add(sceneAgentRunnable)
    }

    /**
     * A missing or zero value falls back to globalAgentConfigs[key], and then to 0. For example,
     * no scene interval and a global interval of 1000 gives 1000; a scene value of 0 cannot
     * override a nonzero global one.
     */
    private fun getIntParam(key: String, global: JSONObject, param: String): Int {
        var value = global.optInt(param)
        if (value == 0) {
            val globalAgent: HashMap<String, JSONObject>? = SceneManager.globalAgentConfigs
            value = globalAgent?.get(key)?.optInt(param) ?: 0
        }
        return value
    }

    /**
     * Filter keys are checked only when commonParams holds that key as a String; absent or
     * non-string params pass. Failing any checked key returns false before the sample is looked
     * at.
     */
    private fun matchesFilter(filter: JSONObject?, sample: String): Boolean {
        if (filter != null) {
            val keys = filter.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (commonParams.has(key)) {
                    val param = commonParams[key]
                    if (param is String) {
                        if (!containsValue(param, filter.optJSONArray(key))) {
                            Logger.d("ValneRiaImpl", "filer not hit")
                            return false
                        }
                    }
                }
            }
        }
        try {
            // sample is "<from>-<to>&<base>": the last digits of the device id,
            // as many as base has zeros, must lie within [from, to]
            if (TextUtils.isEmpty(sample)) {
                return false
            }
            if ("*" == sample) {
                return true
            }
            val deviceId = getDeviceId()
            if (!TextUtils.isEmpty(deviceId)) {
                val ratio = sample.split("&").toTypedArray()
                val range = ratio[0].split("-").toTypedArray()
                val start = range[0].toInt()
                val end = range[1].toInt()
                val digits = ratio[1].toInt()
                val target = deviceId.substring(deviceId.length - digitCount(digits)).toInt()
                if (target in start..end) {
                    return true
                }
            }
            Logger.d("ValneRiaImpl", "sample not hit")
        } catch (th: Throwable) {
            Logger.e("ValneRiaImpl", "check sample failed $sample")
        }
        return false
    }

    /**
     * Counts how often n can be divided by 10 while above 1: 100 gives 2 and 1000 gives 3; 1 or
     * less gives 0.
     */
    private fun digitCount(n: Int): Int {
        var count = 0
        var target = n
        while (target > 1) {
            count++
            target /= 10
        }
        return count
    }

    /**
     * Matches by substring on the array's JSON text, so param "cn" is found in ["cn-north"].
     */
    private fun containsValue(param: String, value: JSONArray?): Boolean {
        return value.toString().contains(param)
    }

    /**
     * Records are cached while config is null or delayUpload is set, otherwise sent at once;
     * errors from either path are logged and not rethrown.
     */
    fun upload(json: HashMap<String, Any>) {
        try {
            if (config == null || config!!.delayUpload) {
                if (dataCache == null) {
                    dataCache = ArrayList()
                }
                dataCache!!.add(json)
            } else {
                uploadData(json)
            }
        } catch (thr: Throwable) {
            Logger.e("ValneRiaImpl", "something wrong with upload")
            thr.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    private fun uploadData(json: HashMap<String, Any>) {
        // Without a config or monitor list nothing is sent and nothing is cached.
        val monitors = config?.monitor ?: return
        for (item: IMonitor in monitors) {
            // Each monitor gets its own top-level JSONObject built from the record map.
            val target = JSONObject(json)
            val params = item.paramsBeforeUpload
            if (params != null) {
                // The monitor's paramsBeforeUpload entries go into the record's "params" object,
                // which is created if absent; same-named keys are overwritten.
                var jsonParams = target.optJSONObject("params")
                if (jsonParams == null) {
                    jsonParams = JSONObject()
                    target.put("params", jsonParams)
                }
                val iterator = params.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    jsonParams.put(key, params.get(key))
                }
            }
            // stops at the first monitor whose upload fails
            if (!item.upload(commonParams, target)) {
                break
            }
        }
    }

    /**
     * Null tags fall back to the plain start; otherwise the tags are serialized into the Bundle
     * that createSession reads.
     */
    override fun start(scene: String, tags: JSONObject?) {
        if (isLoopStopped) {
            return
        }
        if (tags == null) {
            start(scene)
            return
        }
        val data = Bundle()
        data.putString("_start_tags", tags.toString())
        val handler: Handler = loopThread?.handler ?: return
        val msg = handler.obtainMessage()
        msg.what = MSG_START
        msg.obj = scene
        msg.data = data
        msg.sendToTarget()
    }

    /**
     * Empty tags fall back to the plain start before the loop check, which that start then does
     * itself.
     */
    override fun start(scene: String, tags: String) {
        if (TextUtils.isEmpty(tags)) {
            start(scene)
            return
        }
        if (isLoopStopped) {
            return
        }
        val data = Bundle()
        data.putString("_start_tags", tags)
        val handler: Handler = loopThread?.handler ?: return
        val msg = handler.obtainMessage()
        msg.what = MSG_START
        msg.obj = scene
        msg.data = data
        msg.sendToTarget()
    }

    /**
     * The shared instance is created when the companion is first loaded; the MSG_ codes go in the
     * what field of messages posted to the loop handler.
     */
    companion object {
        @JvmStatic
        val instance = ValneRiaImpl()
        private const val TAG = "ValneRiaImpl"

        const val MSG_INIT = 0
        const val MSG_START = 1
        const val MSG_STOP = 2
        const val MSG_UPDATE_HEADER = 4
        const val MSG_FLUSH = 5
        const val MSG_CHECK_TRIGGER = 100
    }
}
