/*
 * Hosts a content view inside a scrolling window layout, with a placeholder view whose height sets
 * both its size and which way the scroll view jumps. The content frame is sized to the display
 * height when the layout is built. show and hide come from FloatingWindowLayout, which adds and
 * removes the window. The companion keeps a weak reference to the last shown instance, so
 * hideCurrent and getCurrent can reach it without keeping it alive.
 */
package com.bytedance.ttgame.gamelive.player.base.floating

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ScrollView
import com.bytedance.react.framework.player.R
import java.lang.ref.WeakReference

public class DetailPlayerLayout(
    context: Context,
    contentView: FloatingContentLayout,
    windowManager : WindowManager,
    windowLayoutParams: WindowManager.LayoutParams
) : FloatingWindowLayout(context, contentView, windowManager, windowLayoutParams) {

    private val scrollView : ScrollView
    private val placeholderView : View

    init {
        LayoutInflater.from(context).inflate(R.layout.gamelive_sdk_view_detail_player, this, true);
        scrollView = findViewById(R.id.scroll_view)!!
        val flContentView =  findViewById<FrameLayout>(R.id.fl_content_view)!!
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        // Fixes the content frame to the default display's pixel height, read once here; later
        // display changes do not resize it.
        flContentView.layoutParams.height = height
        flContentView.addView(contentView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        placeholderView = findViewById(R.id.view_placeholder)!!
    }

    override fun show() {
        super.show()
        // Overwrites any earlier reference, so only the most recently shown layout is tracked.
        instanceRef = WeakReference(this)
    }

    override fun hide() {
        super.hide()
        // Clears the reference only if it still points here, so hiding an older instance does not
        // drop a newer one.
        if (instanceRef?.get() === this) instanceRef = null
    }

    fun updatePlaceholderHeight(height: Int) {
        placeholderView.layoutParams.also {
            it.height = height
            placeholderView.layoutParams = it
        }
        // Posted so the scroll runs after the new height is laid out; a height of 0 scrolls to the
        // top, any other height to the bottom.
        scrollView.post { scrollView.fullScroll(if (height == 0) View.FOCUS_UP else View.FOCUS_DOWN) }
    }

    companion object  {
        private var instanceRef: WeakReference<DetailPlayerLayout>? = null
        fun hideCurrent() {
            instanceRef?.get()?.hide()
        }

        fun getCurrent(): DetailPlayerLayout?{
            return instanceRef?.get()
        }
    }

}
