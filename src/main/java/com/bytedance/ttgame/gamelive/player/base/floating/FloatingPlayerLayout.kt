/*
 * Builds a draggable floating player window. The content view sits in a frame scaled from the
 * screen size to a 16:9 box. The close, full-screen, back and mute buttons are sized in proportion
 * to that box and call the content view's hooks. Touch moves shift the window's x and y, clamp
 * them to the screen and store them in the shared lastX and lastY, which FloatingWindows reads to
 * place the next window. The companion also keeps a weak reference to the last shown instance so
 * dismissCurrent can hide it.
 */
package com.bytedance.ttgame.gamelive.player.base.floating

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import java.lang.ref.WeakReference

/**
 * DESC: 游戏播放器的 view，包含关闭按钮、声音控制按钮、全屏按钮  view
 */
public class FloatingPlayerLayout(context: Context, contentView: FloatingContentLayout, windowManager: WindowManager, windowLayoutParams: WindowManager.LayoutParams, muteMode:Int, showMenu: Boolean = true) : FloatingWindowLayout(
    context, contentView, windowManager, windowLayoutParams
) {
    companion object {
        /**
         * Mute modes for the constructor; MODE_HIDDEN removes the mute button from the layout.
         */
        const val MODE_MUTED = 0
        const val MODE_UNMUTED = 1
        const val MODE_HIDDEN = 2;

        /**
         * Frame width divided by this gives each button's side, e.g. a 640 px frame gives 64 px
         * buttons.
         */
        private const val BUTTON_SIZE_DIVISOR = 10 // 按钮的大小
        /**
         * Frame width divided by this gives each sized button's top margin, e.g. 640 / 30 = 21 px
         * after integer division.
         */
        private const val MARGIN_DIVISOR = 30 // 按钮与直播界面的距离

        /**
         * 获取页面播放器 view 的缩放比例，默认 0.4f
         */
        var scaleRatio: Float = 0.4f

        /**
         * Last clamped window position, shared by all instances and used by
         * FloatingWindows.showFloatingPlayer as the next window's start; both are 0 until the
         * first drag.
         */
        var lastX: Int = 0
        var lastY: Int = 0

        private var instanceRef : WeakReference<FloatingPlayerLayout>? = null

        fun dismissCurrent() {
            instanceRef?.get()?.hide()
        }

        fun getCurrent(): FloatingPlayerLayout?{
            return instanceRef?.get()
        }
    }

    private val closeButton: ImageView
    private val fullScreenButton: ImageView
    private val backButton: ImageView
    private val muteButton: ImageView

    /**
     * Starts at the constructor's mode; clicks only flip it between MODE_MUTED and MODE_UNMUTED.
     */
    private var muteMode: Int = 0
    /**
     * Raw screen coordinates of the previous touch event, used to compute each move's delta.
     */
    private var touchDownX = 0
    private var touchDownY = 0

    init {
        this.muteMode = muteMode
        LayoutInflater.from(context).inflate(R.layout.gamelive_sdk_view_floating_player, this, true);
        val flPlayer = findViewById<FrameLayout>(R.id.fl_player)!!
        flPlayer.addView(contentView)
        closeButton = findViewById(R.id.bt_close)!!
        fullScreenButton = findViewById(R.id.bt_full_screen)!!
        backButton = findViewById(R.id.bt_back)!!
        muteButton = findViewById(R.id.bt_mute)!!
        // Must run after all four button lookups, because sizing writes their layout params.
        sizePlayerLayout(flPlayer)
        // Reported once per constructed layout, before it is shown.
        SDKEventReporter.report("switch_floating", null, null, null)

        closeButton.setOnClickListener {
            contentView.onCloseClick()
        }
        fullScreenButton.setOnClickListener{
            contentView.onFullScreenClick()
        }

        backButton.setOnClickListener{
            contentView.onBackClick()
        }
        // Any other value leaves the button with its layout defaults, and its clicks then change
        // nothing.
        when (muteMode) {
            MODE_MUTED -> {
                muteButton.setImageResource(R.drawable.gamelive_sdk_mute)
            }
            MODE_UNMUTED -> {
                muteButton.setImageResource(R.drawable.gamelive_sdk_unmute)
            }
            MODE_HIDDEN -> {
                muteButton.visibility = GONE
            }
        }
        // Calls the content hook first, then swaps the icon to match the new state.
        muteButton.setOnClickListener {
            if (this.muteMode == MODE_UNMUTED) {
                this.muteMode = MODE_MUTED
                contentView.onMute()
                muteButton.setImageResource(R.drawable.gamelive_sdk_mute)
            } else if (this.muteMode == MODE_MUTED) {
                this.muteMode = MODE_UNMUTED
                contentView.onUnmute()
                muteButton.setImageResource(R.drawable.gamelive_sdk_unmute)
            }
        }

        // Hides the whole menu row and drops the frame's padding.
        if (!showMenu) {
            val menu = findViewById<LinearLayout>(R.id.ll_floating_menu)!!
            menu.visibility = GONE

            flPlayer.setPadding(0, 0, 0, 0)
        }
    }

    override fun show() {
        super.show()
        instanceRef = WeakReference(this)
    }

    override fun hide() {
        super.hide()
        if (instanceRef?.get() === this) instanceRef = null
    }

    /**
     * Scales the screen size by scaleRatio, then shrinks the longer side to 16:9. A 1080x2340
     * screen at 0.4 gives 432x936; the height is larger, so it becomes 432*9/16 = 243. A 2340x1080
     * screen gives 936x432, and the width becomes 432*16/9 = 768.
     */
    private fun sizePlayerLayout(layout: FrameLayout) {
        val lp = layout.layoutParams
        lp.width = (context.resources.displayMetrics.widthPixels * scaleRatio).toInt()
        lp.height = (context.resources.displayMetrics.heightPixels * scaleRatio).toInt()

        // 保持视频播放视图 view 16： 9
        if (lp.width > lp.height) {
            lp.width = (lp.height * 16 /9);
        } else {
            lp.height = lp.width * 9 /16
        }


        // The close button gets the same square size, but not the top margin that sizeButton sets
        // on the other three.
        var vp = closeButton.layoutParams
        vp.width = layout.layoutParams.width /BUTTON_SIZE_DIVISOR
        vp.height = layout.layoutParams.width /BUTTON_SIZE_DIVISOR

        sizeButton(layout, fullScreenButton)
        sizeButton(layout, backButton)
        sizeButton(layout, muteButton)
    }

    /**
     * Makes the button square at frame width / BUTTON_SIZE_DIVISOR; the cast needs the button's
     * parent to be a LinearLayout.
     */
    private fun sizeButton(layout: FrameLayout, button: ImageView) {
        button.layoutParams.also {
            it.width = layout.layoutParams.width /BUTTON_SIZE_DIVISOR
            it.height = layout.layoutParams.width /BUTTON_SIZE_DIVISOR
        }
        (button.layoutParams as LinearLayout.LayoutParams).topMargin = layout.layoutParams.width /MARGIN_DIVISOR
    }

    /**
     * Moves the window while still passing every event on, so the child buttons keep receiving
     * touches.
     */
    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = motionEvent.rawX.toInt()
                touchDownY = motionEvent.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val xMove = motionEvent.rawX.toInt()
                val yMove = motionEvent.rawY.toInt()
                val dx = xMove - touchDownX
                val dy = yMove - touchDownY
                // Resetting the anchor means each move applies only the change since the previous
                // event.
                touchDownX = xMove
                touchDownY = yMove
                windowLayoutParams.x += dx
                windowLayoutParams.y += dy
                var view : View = this
                // Clamped before lastX and lastY are stored, so the remembered position is the
                // clamped one.
                clampToScreen(view, windowLayoutParams)
                lastX = windowLayoutParams.x
                lastY = windowLayoutParams.y
                windowManager.updateViewLayout(view, windowLayoutParams)
            }
        }
        return super.dispatchTouchEvent(motionEvent)
    }

    /**
     * Real display size, read on the first clamp and cached for later moves.
     */
    private var screenWidth : Int? = null
    private var screenHeight : Int? = null

    // 限制悬浮窗不超出屏幕，坐标以屏幕中心为原点
    private fun clampToScreen(view:View , layoutParams: WindowManager.LayoutParams) {

        if(screenWidth == null || screenHeight == null){
            val size = Point();
            windowManager.defaultDisplay.getRealSize(size);
            screenWidth  = size.x
            screenHeight = size.y;
        }
        if (screenWidth == null || screenHeight == null){
            return;
        }

        // With the origin at the screen centre, the limits are ±(screen/2 − half the view); on a
        // 1080 px wide screen, a 400 px view keeps x within −340..340.
        val x = layoutParams.x
        val y = layoutParams.y

        var halfWidth = view.width/2
        var halfHeight = view.height/2
        var screenWidth = screenWidth as Int
        var screenHeight = screenHeight as Int

        var newX = x
        if(x + halfWidth > screenWidth/2){
            newX = screenWidth/2 - halfWidth;
        }
        // This check runs second, so for a view wider than the screen it wins and aligns the
        // view's left edge with the screen's.
        if(x - halfWidth < -screenWidth/2){
            newX = -screenWidth/2 + halfWidth;
        }

        var newY = y
        if(y + halfHeight > screenHeight/2){
            newY = screenHeight/2 -  halfHeight;
        }
        if(y - halfHeight < -screenHeight/2){
            // Same as the horizontal case: for a view taller than the screen, this later check
            // aligns its top edge with the screen's.
            newY = -screenHeight/2 +  halfHeight;
        }

        layoutParams.x = newX
        layoutParams.y = newY
    }
}
