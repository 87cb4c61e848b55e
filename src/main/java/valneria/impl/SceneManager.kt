package valneria.impl

import com.bytedance.ttgame.perfsight.adapter.ConfigProtocol
import org.json.JSONArray
import org.json.JSONObject

/**
 * The scene config that IConfigGet gave at init (see ConfigProtocol); without one no scene starts.
 */
object SceneManager {
    @Volatile
    private var config: JSONObject? = null

    fun load(protocol: ConfigProtocol?) {
        config = protocol?.config
    }

    val isSceneMode: Boolean
        get() = config != null

    /** One agent set for every scene name. */
    val isGlobalScene: Boolean
        get() = config?.optJSONObject("global") != null

    val sceneConfigs: Map<String, JSONArray>?
        get() = byKey("scenes") { json, key -> json.optJSONArray(key) }

    val globalAgentConfigs: HashMap<String, JSONObject>?
        get() = byKey("global") { json, key -> json.optJSONObject(key) }

    /** The entries of the config's object under name, each as read, those that read null left out. */
    private fun <T> byKey(name: String, read: (JSONObject, String) -> T?): HashMap<String, T>? {
        val json = config?.optJSONObject(name) ?: return null
        val result = HashMap<String, T>()
        json.keys().forEach { key -> read(json, key)?.let { result[key] = it } }
        return result
    }

    fun getPluginConfig(): JSONObject? = config?.optJSONObject("plugins")
}
