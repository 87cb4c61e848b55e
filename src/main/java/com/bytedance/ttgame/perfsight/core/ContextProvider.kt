package com.bytedance.ttgame.perfsight.core

import android.content.Context

/**
 * The application context the agents read, set when the SDK is initialised; null before that.
 */
object ContextProvider {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun set(context: Context?) {
        this.context = context?.applicationContext ?: context
    }

    @JvmStatic
    fun get(): Context? = context
}
