/*
 * Runs a bound service whose binder accepts URL preload requests from other processes and hands
 * each one to the main thread. There, a pooled WebView is pre-created inside this service's own
 * process. onCreate initialises the WebView bootstrap before any client can bind. The player
 * subclass installs split compat before that initialisation runs.
 */
package com.bytedance.ttgame.gamelive.player.webview.performance.precreate

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.bytedance.ttgame.gamelive.framework.util.SplitCompatInstaller
import com.bytedance.ttgame.gamelive.player.webview.WebViewBootstrap

/**
 * 预加载Service
 */
open class PreloadService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        WebViewBootstrap.init(this)
    }

    /**
     * Every client gets the same binder instance.
     */
    override fun onBind(intent: Intent): IBinder? = binder

    private val binder = object : IPreloadService.Stub() {
        override fun preload(url: String?) {
            // Binder calls arrive on binder threads, so creation is moved onto the main looper and
            // the caller returns without waiting.
            handler.post {
                // This service's process creates the WebView itself and keeps it pooled.
                PreloadWebViewPool.preCreate(this@PreloadService, url, preloadContainer = true)
            }
        }
    }

    class MainService : PreloadService()

    class PlayerService : PreloadService() {
        override fun onCreate() {
            SplitCompatInstaller.installSplitCompat(this)
            super.onCreate()
        }
    }

}
