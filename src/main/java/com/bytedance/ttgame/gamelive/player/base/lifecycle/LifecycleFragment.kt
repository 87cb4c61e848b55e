/*
 * A view-less fragment that passes its own lifecycle callbacks on to registered listeners, so
 * views can follow the activity's create, start, resume, pause, stop and destroy. Each override
 * first runs the base fragment method and then notifies every listener, in the hash set's
 * unspecified order.
 */
package com.bytedance.ttgame.gamelive.player.base.lifecycle

import android.app.Fragment
import android.os.Bundle
import java.util.HashSet

internal class LifecycleFragment : Fragment() {

    /**
     * Because this is a set, adding the same listener twice still gives one call per event, and a
     * single remove drops it.
     */
    private val listeners = HashSet<LifecycleListener>()

    fun addListener(listener: LifecycleListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    /**
     * LifecycleFrameLayout checks this after removing itself and removes the fragment once no
     * listener is left.
     */
    fun hasListeners(): Boolean = listeners.isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listeners.forEach { it.onCreated() }
    }

    override fun onStart() {
        super.onStart()
        listeners.forEach { it.onStarted() }
    }

    override fun onResume() {
        super.onResume()
        listeners.forEach { it.onResumed() }
    }

    override fun onPause() {
        super.onPause()
        listeners.forEach { it.onPaused() }
    }

    override fun onStop() {
        super.onStop()
        listeners.forEach { it.onStopped() }
    }

    override fun onDestroy() {
        super.onDestroy()
        listeners.forEach { it.onDestroyed() }
    }

    interface LifecycleListener {
        fun onCreated()
        fun onStarted()
        fun onResumed()
        fun onPaused()
        fun onStopped()
        fun onDestroyed()
    }

}
