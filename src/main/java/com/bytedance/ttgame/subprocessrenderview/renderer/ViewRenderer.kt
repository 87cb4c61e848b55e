package com.bytedance.ttgame.subprocessrenderview.renderer

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Surface
import android.view.View

/**
 * Draws a view into a surface owned by another process, scaled up from the view's size to the
 * surface's.
 */
interface ViewRenderer {
    fun setSurface(surface: Surface, width: Int, height: Int)

    /** Draws one frame; clear first wipes what the surface held (a new or resized surface). */
    fun render(view: View, clear: Boolean)

    fun release(view: View?)
}

object ViewRendererFactory {
    fun create(activity: Activity, scale: Float): ViewRenderer = CanvasViewRenderer(scale)
}

private class CanvasViewRenderer(private val scale: Float) : ViewRenderer {
    private var surface: Surface? = null

    override fun setSurface(surface: Surface, width: Int, height: Int) {
        this.surface = surface
    }

    override fun render(view: View, clear: Boolean) {
        val target = surface?.takeIf { it.isValid } ?: return
        val canvas = target.lockCanvas(null)
        try {
            if (clear) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }
            canvas.save()
            canvas.scale(scale, scale)
            view.draw(canvas)
            canvas.restore()
        } finally {
            target.unlockCanvasAndPost(canvas)
        }
    }

    override fun release(view: View?) {
        surface = null
    }
}
