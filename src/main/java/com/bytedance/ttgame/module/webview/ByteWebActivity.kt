package com.bytedance.ttgame.module.webview

import android.content.Context
import android.os.Bundle
import com.bytedance.ttgame.module.webview.api.util.Aabutil
import gsdk.impl.webview.isolate.LanguageUtils
import gsdk.impl.webview.isolate.WebViewActivity

/**
 * The web page in its own process (":gsdk_webview"), used when the config asks for a detached
 * process. It talks to the main process over the binder pool.
 */
class ByteWebActivity : WebViewActivity() {

    override fun attachBaseContext(newBase: Context) {
        val contextInLpm = LanguageUtils.getLocalizedContext(newBase)
        super.attachBaseContext(
            LocalizedThemeWrapper(contextInLpm.resources.configuration, contextInLpm, contextInLpm, R.style.Base_Theme_AppCompat_Empty)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Aabutil.checkInject(this)
        super.onCreate(savedInstanceState)
    }
}
