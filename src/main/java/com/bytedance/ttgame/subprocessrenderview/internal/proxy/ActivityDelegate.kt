/*
 * Open base class whose intent and lifecycle hooks all do nothing, so a subclass overrides only
 * what it needs.
 */
package com.bytedance.ttgame.subprocessrenderview.internal.proxy

import android.content.Intent

open class ActivityDelegate(val activity: ProxyRenderActivity) {
    open fun handleIntent(intent: Intent?) {

    }

    open fun onResume() {

    }

    open fun handleNewIntent(intent: Intent?) {

    }

    open fun onPause() {

    }

    open fun onStop() {

    }

    open fun onDestroy() {

    }
}
