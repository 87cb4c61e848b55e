package com.bytedance.ttgame.module.webview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

/**
 * Slides the bottom bar out while the page scrolls down and back in while it scrolls up, and
 * tells the listener after each move.
 */
class BottomNavigationViewBehavior @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    interface ScrollListener {
        fun onScroll(navigationView: View?, interactedView: View?)
    }

    private var scrollListener: ScrollListener? = null
    private var offset = 0f

    fun setOnScrollListener(listener: ScrollListener?) {
        scrollListener = listener
    }

    fun resetOffset() {
        offset = 0f
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View,
        target: View, axes: Int, type: Int
    ): Boolean {
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout, child: View, target: View,
        dx: Int, dy: Int, consumed: IntArray, type: Int
    ) {
        offset = (offset + dy).coerceIn(0f, child.height.toFloat())
        child.translationY = offset
        scrollListener?.onScroll(child, target)
    }
}
