/*
 * Main-process setup: copies the supplied config into GlobalParams, then runs the shared base
 * steps.
 */
package com.bytedance.ttgame.gamelive.player.webview.init

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import com.bytedance.ttgame.gamelive.framework.LiveConfig
import org.json.JSONException

class MainProcessInitializer : BaseInitializer() {

    @Throws(JSONException::class)
    override fun initialize(context: Context, config: LiveConfig?) {
        // A null config throws NullPointerException here. GlobalParams must be filled before super
        // reads it.
        GlobalParams.init(context, config!!)
        super.initialize(context, config)

    }


}
