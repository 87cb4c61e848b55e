/*
 * Measures frame rate from calls to recordFrame. Each call counts a frame, and once more than 1000
 * ms have passed since the current window began, the window's rate is stored and passed to the
 * optional listener along with the running average. The average divides all frames counted by the
 * time since the first recorded frame.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

class FpsCounter constructor(private val listener: FpsListener? = null) {
    // 记录帧数统计的开始时间
    private var startTime = 0L

    // 记录每秒内的帧数统计的开始时间
    private var lastTime = 0L

    // 总帧数
    private var frameCount = 0L

    // 每秒内的帧数
    private var intervalFrames = 0L

    // 记录当前fps
    private var fps = 0f

    fun recordFrame() {
        val currentTime = System.currentTimeMillis()
        // A zero start marks the first frame, so the first call opens both the overall window and
        // the per-second window.
        if (startTime == 0L) {
            startTime = currentTime
        }
        if (lastTime == 0L) {
            lastTime = currentTime
        }

        ++frameCount
        ++intervalFrames

        val costTime = currentTime - lastTime
        if (costTime > 1000) {
            // For example, 61 frames over 1016 ms give 61 * 1000 / 1016 ≈ 60.0 fps, after which
            // the window restarts at the current time.
            fps = intervalFrames * 1000.0f / costTime//fps=1000*帧数/间隔毫秒数
            val currentFps = fps
            intervalFrames = 0
            lastTime = currentTime
            listener?.onFpsUpdate(currentFps, getAverageFps())
        }
    }

    fun getFps(): Float {
        return fps
    }

    fun getAverageFps(): Float {
        if (System.currentTimeMillis() - startTime <= 0) {
            return 0f
        }
        return 1000 * frameCount.toFloat() / (System.currentTimeMillis() - startTime);
    }

    fun reset() {
        frameCount = 0;
        startTime = 0;
    }

    interface FpsListener {
        fun onFpsUpdate(fps: Float, avgFps: Float)
    }
}
