package com.bytedance.ttgame.gamelive.player.webview.init

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.LiveConfig
import org.json.JSONException

/**
 * 初始化接口
 */
interface Initializer {

    /**
     * 执行当前进程下的初始化process
     */
    @Throws(JSONException::class)
    fun initialize(
        context: Context,
        config: LiveConfig?
    )
}
