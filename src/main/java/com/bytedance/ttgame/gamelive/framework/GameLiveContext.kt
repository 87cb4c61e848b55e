package com.bytedance.ttgame.gamelive.framework

import android.content.Context

/**
 * What a player process's sync services reach of the SDK state: the GlobalParams pushed from the
 * main process, and the application context.
 */
object GameLiveContext {

    fun syncGlobalParams(json: String) {
        GlobalParams.loadFromJson(json)
    }

    fun getContext(): Context? = GlobalParams.appContext
}
