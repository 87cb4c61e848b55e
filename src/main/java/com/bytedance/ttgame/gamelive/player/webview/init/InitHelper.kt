package com.bytedance.ttgame.gamelive.player.webview.init

import android.content.Context
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.LiveConfig
import com.bytedance.ttgame.gamelive.framework.util.ProcessUtils2

/**
 * 初始化帮助类，使用方式：【在全局初始化入口】
 * ```
 * //1.
 * InitHelper.init(context, initConfig)
 * ```
 */
object InitHelper {

    private const val TAG = "InitHelper"

    /**
     * Value for determining whether init helper has invoked init method
     */
    @Volatile
    private var initialized = false

    /**
     * 根据当前Init的进程来进行对应initializer的初始化process
     */
    fun init(context: Context, config: LiveConfig?) {
        // 1. Either the main or the sub process will init for only one time.
        if (initialized) {
            // Later calls return here even when given a different context or config.
            return
        }

        // 2. Init based on current process.
        val initializer =
            if (ProcessUtils2.isMainProcess(context)) {
                // Check if initialization config is supplied.
                if (config == null) {
                    // Only the main process requires a config; the player process accepts null.
                    throw IllegalArgumentException(
                        "InitConfig must not ne null while init in main process"
                    )
                }
                AlogLogger.debug(TAG, "Init in main process")
                MainProcessInitializer()
            } else {
                AlogLogger.debug(TAG, "Init in player process")
                PlayerInitializer()
            }

        // 3. Invoke target initializer init method.
        initializer.initialize(context, config)

        // Set only after initialize returns, so a later call retries if it throws. The check and
        // the set are separate steps, so concurrent first calls can both initialize.
        initialized = true
    }
}
