/*
 * Routes both public calls to one strategy, picked from the SDK level when the object is first
 * used. Below KitKat the reflection strategy looks up two InputMethodManager fields when it is
 * built and writes the given view into both on every call. From KitKat on the no-op strategy
 * reports support and changes nothing. Callers should check isSupported before calling
 * fixInputMethod, because the reflection strategy throws when either field was not found.
 */
package com.bytedance.ttgame.subprocessrenderview.internal.input

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.InputMethodManager
import com.bytedance.ttgame.subprocessrenderview.utils.ReflectionUtils
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Points InputMethodManager's served view at a given view through reflection.
 * Does nothing from KitKat on.
 */
object InputMethodFixer {
    /**
     * A val chosen once per process, and the SDK level cannot change while the process runs, so
     * later calls always reach the same strategy.
     */
    private val strategy: FixStrategy =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) NoOpStrategy()
            else ReflectionStrategy()

    fun isSupported(): Boolean {
        return strategy.isSupported()
    }

    /**
     * On the reflection path this throws UnsupportedOperationException whenever isSupported() is
     * false, so gate the call on that check.
     */
    fun fixInputMethod(view: View) {
        strategy.fixInputMethod(view)
    }

    private interface FixStrategy {
        fun isSupported(): Boolean
        fun fixInputMethod(view: View)
    }

    private class NoOpStrategy : FixStrategy {
        /**
         * Returns true so that callers who gate on isSupported() still go on to call the empty
         * fix.
         */
        override fun isSupported(): Boolean = true
        override fun fixInputMethod(view: View) {
        }
    }

    /**
     * Writes the view into `mServedView` and `mNextServedView`.
     */
    private class ReflectionStrategy : FixStrategy {
        /**
         * Both lookups run once, when the strategy is built; a null result for either makes
         * isSupported() false for the life of the process.
         */
        private val servedViewField: Field? =
                ReflectionUtils.findField(InputMethodManager::class.java, "mServedView")
        private val nextServedViewField: Field? =
                ReflectionUtils.findField(InputMethodManager::class.java, "mNextServedView")

        override fun isSupported(): Boolean {
            return servedViewField != null && nextServedViewField != null
        }

        override fun fixInputMethod(view: View) {
            // Checking first turns a missing field into UnsupportedOperationException instead of a
            // NullPointerException at the !! below.
            if (!isSupported()) {
                throw UnsupportedOperationException("Field is null")
            }
            // Fetched from the view's context on each call and passed untyped to Field.set, which
            // checks at run time that the object is an instance of InputMethodManager.
            val inputMethodManager =
                    view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
            // Both fields get the same view, so the current and the next served view agree once
            // the call returns.
            servedViewField!!.set(inputMethodManager, view)
            nextServedViewField!!.set(inputMethodManager, view)
        }
    }

    /**
     * Sets `mCurRootView` and calls `setServedViewLocked` / `setNextServedViewLocked`,
     * waiting until the view is attached to a window if it is not yet.
     */
    private class DeferredReflectionStrategy : FixStrategy {
        private val curRootViewField: Field? =
                ReflectionUtils.findField(InputMethodManager::class.java, "mCurRootView")
        private val setServedViewLockedMethod: Method? =
                ReflectionUtils.findMethod(InputMethodManager::class.java, "setServedViewLocked",
                    View::class.java)
        private val setNextServedViewLockedMethod: Method? =
                ReflectionUtils.findMethod(InputMethodManager::class.java, "setNextServedViewLocked",
                    View::class.java)

        override fun isSupported(): Boolean {
            return curRootViewField != null
                    && setServedViewLockedMethod != null
                    && setNextServedViewLockedMethod != null
        }

        override fun fixInputMethod(view: View) {
            if (!isSupported()) {
                throw UnsupportedOperationException("Field or method is null")
            }

            val task = {
                val inputMethodManager =
                        view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                // mCurRootView is set to the parent of the view's root view
                curRootViewField!!.set(inputMethodManager, (view.rootView as ViewParent).parent)

                setServedViewLockedMethod!!.invoke(inputMethodManager, view)

                setNextServedViewLockedMethod!!.invoke(inputMethodManager, view)
            }

            if (view.isAttachedToWindow) {
                task()
            } else {
                view.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                task()
                                view.removeOnAttachStateChangeListener(this)
                            }

                            override fun onViewDetachedFromWindow(v: View) {}
                        }
                )
            }
        }
    }
}
