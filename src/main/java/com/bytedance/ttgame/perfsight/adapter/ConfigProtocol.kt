package com.bytedance.ttgame.perfsight.adapter

import org.json.JSONObject

/**
 * The scene config: "global" (agent key -> agent config, used for every scene), "scenes" (scene
 * -> array of {filter, sample, tag, agent}) and "plugins".
 */
class ConfigProtocol(val config: JSONObject)
