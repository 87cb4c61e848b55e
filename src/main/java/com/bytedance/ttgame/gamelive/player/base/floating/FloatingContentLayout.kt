/*
 * Base view for content shown in a floating window: it remembers the window layout that attached
 * it and offers empty hooks that the hosting layouts call on button clicks, mute changes and hide.
 */
package com.bytedance.ttgame.gamelive.player.base.floating

import android.content.Context
import android.util.AttributeSet
import com.bytedance.ttgame.gamelive.player.base.lifecycle.LifecycleFrameLayout

/**
 * DESC: 业务使用 view
 */
public open class FloatingContentLayout :LifecycleFrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        private const val TAG = "FloatingContentLayout"
    }

    protected var floatingParentView: FloatingWindowLayout? = null

    /**
     * Called by FloatingWindowLayout.show after the window is added; it replaces any earlier
     * parent.
     */
    open fun attachTo(parent: FloatingWindowLayout) {
        floatingParentView = parent
    }

    /**
     * Does nothing before attachTo; the parent reference is kept after hiding.
     */
    open fun detach(){
        floatingParentView?.hide()
    }

    /**
     * Called by FloatingWindowLayout.hide after the window is removed.
     */
    public open fun onPrepare() {

    }

    public open fun onCloseClick() {

    }

    public open fun onBackClick() {

    }

    public open fun onFullScreenClick() {

    }

    public open fun onMute() {}

    public open fun onUnmute() {}
}
