/*
 * Asks a bound preload service to prepare a URL, and binds that service on first use. A call made
 * while no binder is held stores the URL in pendingUrl and binds. onServiceConnected then sends
 * that URL and keeps the binder, so later calls go straight to it. A disconnect clears the binder,
 * so the next call binds again.
 */
package com.bytedance.ttgame.gamelive.player.webview.performance.precreate

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.player.webview.PlayerConfig

/**
 * 预加载管理类，通过绑定 PreloadService 预先创建 WebView。
 */
internal object PreloadManager {

    private const val TAG = "PreloadManager"

    private var preloadService: IPreloadService? = null
    private var pendingUrl: String? = null

    private val connection = PreloadServiceConnection()

    fun preload(context: Context, url: String?) {
        // A null or blank url falls back to the stored PlayerConfig.preloadUrl, while a non-blank
        // one replaces it as the stored default.
        val finalUrl = if (url.isNullOrBlank()) {
            PlayerConfig.preloadUrl
        } else {
            PlayerConfig.preloadUrl = url
            url
        }

        // 优先复用已创建的 Service 进行预加载。
        val service = preloadService
        if (service != null) {
            try {
                service.preload(finalUrl)
            } catch (e: Exception) {
                AlogLogger.warn(TAG, "Preload failed", e)
            }
        } else {
            // Each call made before the connection arrives overwrites pendingUrl, so only the last
            // URL is preloaded on connect.
            pendingUrl = finalUrl
            bindPreloadService(context)
        }
    }

    private fun bindPreloadService(context: Context) {
        val service: Class<out PreloadService> = if (PlayerConfig.usePlayerProcess) {
            PreloadService.PlayerService::class.java
        } else {
            PreloadService.MainService::class.java
        }

        context.bindService(Intent(context, service), connection, Context.BIND_AUTO_CREATE)
    }

    private class PreloadServiceConnection : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val s = IPreloadService.Stub.asInterface(service)

            try {
                s.preload(pendingUrl)
            } catch (e: Exception) {
                AlogLogger.warn(TAG, "Preload failed", e)
            }

            // The binder is kept even if this first preload throws, so later calls still reuse it.
            preloadService = s
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            preloadService = null
        }
    }
}
