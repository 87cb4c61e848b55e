package com.bytedance.ttgame.perfsight

import com.bytedance.ttgame.perfsight.adapter.ConfigProtocol
import com.bytedance.ttgame.perfsight.adapter.IConfigGet
import org.json.JSONObject

/**
 * The game's config, with no settings server in this build: the battery agent for every scene,
 * sampled every 10 s, with each sample in the record.
 */
class ConfigGetImpl : IConfigGet {
    override fun request(): ConfigProtocol =
        ConfigProtocol(JSONObject("{\"global\":{\"battery\":{\"interval\":10,\"type\":1,\"detail\":1}}}"))
}
