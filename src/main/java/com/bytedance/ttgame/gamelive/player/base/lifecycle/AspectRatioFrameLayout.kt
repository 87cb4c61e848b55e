/*
 * Makes the lifecycle-aware frame layout take a 16:9 shape whenever its height is wrap_content, by
 * turning the height into an exact size derived from the width.
 */
package com.bytedance.ttgame.gamelive.player.base.lifecycle

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

open class AspectRatioFrameLayout
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LifecycleFrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // For example, a width of 1080 gives an exact height of 1080*9/16 = 607.
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY)
        } else {
            heightMeasureSpec
        })
    }

}
