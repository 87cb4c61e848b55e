package com.bytedance.ttgame.perfsight.adapter

import android.content.Context

/**
 * Added to an agent key in the config; set up once when the SDK is initialised.
 */
interface IAgentPlugin {
    fun onInit(context: Context?)
}
