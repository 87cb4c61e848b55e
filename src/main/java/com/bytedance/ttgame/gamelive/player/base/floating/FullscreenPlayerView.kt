/*
 * Shows the floating content layout in a fullscreen overlay window, with the inner panel sized to
 * a fraction of the screen at a fixed aspect ratio. The init block inflates the layout, sizes the
 * inner frame, applies the shared opacity, and routes taps on the outer frame to the content's
 * back action. It then reports a switch event. show and hide keep a weak reference to the shown
 * panel in the companion, so hideCurrent can close it from elsewhere without keeping the view
 * alive.
 */
package com.bytedance.ttgame.gamelive.player.base.floating

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.FrameLayout
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import java.lang.ref.WeakReference

class FullscreenPlayerView(
        context: Context, contentView: FloatingContentLayout,
        windowManager: WindowManager, windowLayoutParams: WindowManager.LayoutParams
) : FloatingWindowLayout(context, contentView, windowManager, windowLayoutParams) {

    init {
        LayoutInflater.from(context).inflate(R.layout.gamelive_sdk_view_fullscreen_player, this, true)
        val parent = findViewById<FrameLayout>(R.id.layout_parent)!!
        val content = findViewById<FrameLayout>(R.id.layout_sub)!!
        adjustSize(content)
        content.alpha = opacity
        // Taps that reach the outer frame, around the sized panel, are forwarded to the content
        // view as a back action.
        parent.setOnClickListener { contentView.onBackClick() }
        content.addView(contentView)

        SDKEventReporter.report("switch_fullscreen", null, null, null)
    }

    override fun show() {
        super.show()
        current = WeakReference(this)
    }

    override fun hide() {
        super.hide()
        // The reference is cleared only if it still points to this panel, so hiding an older panel
        // does not forget a newer one shown since.
        if (current?.get() === this) current = null
    }

    /**
     * On a 1920x1080 screen with scale 0.8 the panel starts at 1536x864. Integer math gives
     * 864*1853/1152 = 1389, which is below 1536, so the width becomes 1389. On a 1080x1920
     * portrait screen the panel starts at 864x1536, and its height becomes 864*1152/1853 = 537.
     * The params are changed in place.
     */
    private fun adjustSize(view: FrameLayout) {
        val params = view.layoutParams
        val metrics = context.resources.displayMetrics
        params.width = (metrics.widthPixels * scale).toInt()
        params.height = (metrics.heightPixels * scale).toInt()
        if (params.width > params.height) {
            if ((params.width) > (params.height * aspectWidth / aspectHeight)) {
                params.width = params.height * aspectWidth / aspectHeight
            } else {
                params.height = params.width * aspectHeight / aspectWidth
            }
        } else {
            params.height = params.width * aspectHeight / aspectWidth
        }
    }

    companion object {

        /**
         * These values set the panel's width to height ratio; adjustSize shrinks one axis to meet
         * it.
         */
        private const val aspectWidth = 1853
        private const val aspectHeight = 1152

        // 全屏时播放器的宽高占屏幕宽高的百分比
        var scale: Float = 0.8f
            get() = field
            set(value) {
                field = value
            }

        // Opacity of the fullscreen panel, applied when the next one is built.
        var opacity: Float = 1f

        /**
         * This is a weak reference, so a panel that is no longer shown can still be garbage
         * collected.
         */
        private var current: WeakReference<FullscreenPlayerView>? = null

        fun getCurrent(): FullscreenPlayerView? {
            return current?.get()
        }

        /**
         * This does nothing when no panel is shown or the shown panel has already been collected.
         */
        fun hideCurrent() {
            getCurrent()?.hide()
        }
    }

}
