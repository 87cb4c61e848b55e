/*
 * Keeps a registry of the sub-process render views it creates, and only createRenderView adds to
 * it. createRenderView configures and starts a view, then records it. release and sendRequest act
 * only on a recorded view and drop it from the registry first, so a second call on the same view
 * does nothing. ProcessRenderConfig picks which proxy activity and service class host rendering,
 * based on PlayerConfig and the Android version.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import com.bytedance.ttgame.gamelive.player.webview.PlayerConfig
import com.bytedance.ttgame.subprocessrenderview.RenderProcessConfig
import com.bytedance.ttgame.subprocessrenderview.SubProcessRenderView
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderService
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity
import org.json.JSONObject
import java.util.LinkedList

object FloatingManager2 {
    private var renderViews = LinkedList<SubProcessRenderView>()

    fun createRenderView(context: Context, initPageType: Int): SubProcessRenderView {
        val applicationContext = context.applicationContext
        // Built on the application context rather than the context passed in.
        val subProcessRenderView = SubProcessRenderView(applicationContext)
        // Only devices whose manufacturer string matches the literal below, ignoring case, get a
        // foreground notification class; all others pass null.
        val notificationClass = if ("meizu".equals(Build.MANUFACTURER, true)) {
            ForegroundNotification::class.java
        } else {
            null
        }
        subProcessRenderView.init(
            PlayerConfig.floatingFps,
            PlayerConfig.skipFrameCount,
            PlayerConfig.scaleCoefficient,
            notificationClass,
            ProcessRenderConfig()
        )
        val arguments = Bundle()
        arguments.putInt("page_type", initPageType)
        // The view is configured by init above before rendering starts, and the initial page type
        // travels in the arguments under page_type.
        subProcessRenderView.startRender(
            PlayerRenderController::class.java,
            arguments
        )
        renderViews.add(subProcessRenderView)
        return subProcessRenderView
    }

    fun release(
        view: SubProcessRenderView,
        finishArgument: JSONObject? = null
    ) {
        if (renderViews.contains(view)) {
            renderViews.remove(view)
            // The optional final request goes through finish before the view is attached, released
            // and removed from its parent.
            finishArgument?.let {
                view.finish(it)
            }
            view.attach()
            view.release()
            val viewGroup = view.parent as? ViewGroup
            viewGroup?.removeView(view)
        }
    }

    fun sendRequest(view: SubProcessRenderView, request: JSONObject? = null) {
        if (renderViews.contains(view)) {
            renderViews.remove(view)
            view.destroy(request)
        }
    }

    class ProcessRenderConfig : RenderProcessConfig {
        override fun getRenderEntry(): Class<out ProxyRenderActivity> {
            return if (PlayerConfig.usePlayerProcess) {
                // Example: with usePlayerProcess true on API 29 this gives
                // Lower29PlayerProcessRenderActivity, while API 30 (R) and above gives the Upper30
                // variant.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    Lower29PlayerProcessRenderActivity::class.java
                } else {
                    Upper30PlayerProcessRenderActivity::class.java
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    Lower29MainProcessRenderActivity::class.java
                } else {
                    Upper30MainProcessRenderActivity::class.java
                }
            }
        }

        override fun getServiceClass(): Class<out ViewRenderService> {
            return if (PlayerConfig.usePlayerProcess) {
                PlayerProcessRenderService::class.java
            } else {
                MainProcessRenderService::class.java
            }
        }
    }
}
