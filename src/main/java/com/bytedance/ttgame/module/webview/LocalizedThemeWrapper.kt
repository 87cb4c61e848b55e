package com.bytedance.ttgame.module.webview

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.ContextThemeWrapper

/**
 * Base context of a web page activity: the given theme over [base], with the configuration and
 * resources of the localized context, so the page shows the chosen language.
 */
class LocalizedThemeWrapper(
    configuration: Configuration,
    base: Context,
    private val localizedContext: Context,
    themeRes: Int
) : ContextThemeWrapper(base, themeRes) {

    init {
        applyOverrideConfiguration(Configuration(configuration))
    }

    override fun getResources(): Resources = localizedContext.resources
}
