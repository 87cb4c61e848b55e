/*
 * Keeps a process-wide stack of live web view activities so callers can count or finish them, and
 * holds static exit callbacks. WebViewActivity adds itself in onCreate and removes itself in
 * onDestroy. When the count reaches zero on a finishing destroy, the exit steps run.
 */
package gsdk.impl.webview.isolate

import android.app.Activity
import com.bytedance.ttgame.module.webview.api.IExitWebViewCallback
import java.util.Stack

class WebViewActivityManager private constructor() {

    private val activityStack = Stack<Activity>()

    companion object {
        // Kotlin's lazy defaults to synchronized initialization, so only one instance is created
        // even if the first accesses are concurrent.
        private val instanceLazy = lazy { WebViewActivityManager() }

        val instance: WebViewActivityManager by instanceLazy

        var exitCallback: IExitWebViewCallback? = null

        var exitHandler: WebAidlCallback? = null
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Every destroyed activity is removed, including one being recreated.
     */
    fun removeActivity(activity: Activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity)
        }
    }

    fun finishActivity(activity: Activity) {
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    fun getActivityCount(): Int {
        return activityStack.size
    }

    fun finishAll() {
        // finish() only schedules destruction and removal happens later in onDestroy, so the stack
        // is not changed during this loop.
        for (activity in activityStack) {
            activity?.let {
                if (!it.isFinishing) {
                    it.finish()
                }
            }
        }
    }
}
