/*
 * Handles the sync command named gWebviewLogV by passing its TAG and msg entries to the shared
 * logger's verbose method. A null map or a missing entry becomes the text "null", and the result
 * map is always empty.
 */
package com.bytedance.ttgame.module.webview.api

import android.content.Context
import com.bytedance.ttgame.module.webview.aidl.Command.SyncCommand
import java.util.HashMap

class VerboseLogCommand : SyncCommand {
    override fun execute(context: Context?, params: Map<Any, Any>?): Map<String, String> {
        val result = HashMap<String, String>()
        val str = params?.get("TAG").toString()
        val msg = params?.get("msg").toString()
        WebViewService.getGWebViewLog()?.v( str,  msg,  )
        return result
    }

    override fun name(): String = "gWebviewLogV"
}
