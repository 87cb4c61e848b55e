/*
 * FrameLayout that keeps its children attached and laid out but never draws them. draw,
 * dispatchDraw and drawChild are all overridden to do nothing. Window visibility changes reach the
 * children only when the window becomes VISIBLE, so they never see a change to INVISIBLE or GONE.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class ContainerLayout @JvmOverloads internal constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun dispatchWindowVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            super.dispatchWindowVisibilityChanged(visibility)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // no-op
    }

    override fun draw(canvas: Canvas) {
        // no-op
    }

    /**
     * Returning false reports that the child asked for no further invalidation.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        return false
    }

}
