package com.bytedance.ttgame.gamelive.player.base.lifecycle

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * View that follows its Activity's lifecycle through one tagged LifecycleFragment. Subclasses
 * override the empty hooks below.
 */
open class LifecycleFrameLayout : FrameLayout, LifecycleFragment.LifecycleListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findActivity(context)?.let { activity ->
            var fragment = activity.fragmentManager.findFragmentByTag(TAG) as? LifecycleFragment
            if (fragment == null) {
                fragment = LifecycleFragment()
                try {
                    // commitAllowingStateLoss lets this run after the activity has saved its
                    // state.
                    activity.fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
                    // At once, so a view attached next finds this fragment by its tag.
                    activity.fragmentManager.executePendingTransactions()
                } catch (e: Exception) {
                }
            }
            fragment.addListener(this)
        }
    }

    /**
     * Stops listening when this view leaves the window, and removes the tagged fragment from the
     * activity once no other view listens to it (a removed fragment's onDestroy would reach them).
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findActivity(context)?.let { activity ->
            val fragment = activity.fragmentManager.findFragmentByTag(TAG) as? LifecycleFragment
            fragment?.removeListener(this)
            if (fragment != null && !fragment.hasListeners()) {
                try {
                    activity.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                    // At once, so a view attached next does not pick up the fragment on its way out.
                    activity.fragmentManager.executePendingTransactions()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. Returns null for other contexts,
     * and then no fragment is used and the hooks never fire.
     */
    private fun findActivity(context: Context): Activity? {
        if (context is Activity) {
            return context
        } else if (context is ContextWrapper) {
            return findActivity((context as ContextWrapper).baseContext)
        }
        return null
    }


    /**
     * Default hooks do nothing.
     */
    override fun onCreated() {}

    override fun onStarted() {}

    override fun onResumed() {}

    override fun onPaused() {}

    override fun onStopped() {}

    override fun onDestroyed() {}


    companion object {
        private const val TAG = "LifecycleFrameLayout"
    }

}
