/*
 * Configures HybridMultiMonitor from a MonitorConfig and registers ReportInterceptor, which relays
 * reports through IpcServiceManager. It also forwards WebView lifecycle and error callbacks to
 * o.a(). init must run before anything else, because it stores the config that both configure
 * steps read. Every callback ignores a null WebView, so nothing is forwarded for it.
 */
package com.bytedance.ttgame.gamelive.monitor.web

import android.app.Application
import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.android.monitorV2.HybridMultiMonitor
import com.bytedance.android.monitorV2.base.i
import com.bytedance.android.monitorV2.webview.c_2
import com.bytedance.android.monitorV2.webview.o
import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.GlobalParams
import com.bytedance.ttgame.gamelive.framework.depend.MonitorConfig
import com.bytedance.ttgame.gamelive.framework.depend.WebMonitorDepend
import com.bytedance.ttgame.gamelive.player.webview.IIPCReportInterceptor
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager
import com.bytedance.ttgame.gamelive.player.webview.monitor.MonitorWebView
import org.json.JSONObject

class WebMonitorImpl : WebMonitorDepend {

    companion object {
        private const val TAG = "WebMonitorImpl"
    }

    /**
     * Read by configureMonitor and configureWebMonitor, so those must run only after init assigns
     * it.
     */
    private lateinit var monitorConfig: MonitorConfig

    /**
     * HybridMultiMonitor is initialised and given the interceptor before its config is set, and
     * the WebView side is configured last.
     */
    override fun init(application: Application, monitorConfig: MonitorConfig) {

        this.monitorConfig = monitorConfig

        // 监控基础初始化
        HybridMultiMonitor.getInstance().init(application)
        HybridMultiMonitor.getInstance().registerReportInterceptor(ReportInterceptor(application.applicationContext))
        // 配置监控
        configureMonitor()
        // 配置webView监控
        configureWebMonitor()
    }


    class ReportInterceptor(private val appContext: Context) : i {
        val context: Context
            get() = appContext

        /**
         * The IPC service is looked up on every report. If none is available the report is
         * dropped, and a null extra is sent as an empty string.
         */
        override fun a(serviceName: String?, category: String?, metric: String?, extra: JSONObject?) {
            val reportInterceptor = IpcServiceManager.getService(appContext, IIPCReportInterceptor::class.java)

            reportInterceptor?.onReport(serviceName, category, metric, extra?.toString()?: "")
        }
    }

    /**
     * Registered only when GlobalParams.debug is true, and then it just logs each name and extra.
     */
    object ReportCallback : c_2 {
        override fun a(name: String?, status: Int, category: JSONObject?, extra: JSONObject?) {
            AlogLogger.info(TAG, "monitor:$name:$extra")
        }
    }

    override fun onWebViewCreated(webView: WebView?) {
        webView?.let {
            o.a().i(it)
        }
    }

    override fun onUrlLoading(webView: WebView?, url: String?) {
        webView?.let {
            o.a().f(it, url)
        }
    }

    override fun onPageResumed(webView: WebView?) {
        webView?.let {
            o.a().g(it)
        }
    }

    override fun onPagePaused(webView: WebView?) {
        webView?.let {
            o.a().e(it)
        }
    }

    override fun onWebViewDestroyed(webView: WebView?) {
        webView?.let {
            o.a().c(it)
        }
    }

    override fun onWebViewHidden(webView: WebView?) {
        webView?.let {
            o.a().k(it)
        }
    }

    /**
     * Both progress overloads call o.a().a and differ only in whether the url is passed.
     */
    override fun onUrlProgress(webView: WebView?, url: String?, progress: Int) {
        webView?.let {
            o.a().a(it, url, progress)
        }
    }

    override fun onProgressChanged(webView: WebView?, progress: Int) {
        webView?.let {
            o.a().a(it, progress)
        }
    }

    override fun onPageFinished(webView: WebView?, url: String?) {
        webView?.let {
            o.a().b(it, url)
        }
    }

    override fun onPageStarted(webView: WebView?, url: String?) {
        webView?.let {
            o.a().d(it, url)
        }
    }

    /**
     * onReceivedError passes the code, description and URL separately, while the two hooks that
     * follow pass the request together with its error or HTTP response.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        view?.let {
            o.a().a(it, errorCode, description, failingUrl)
        }
    }

    override fun onReceivedRequestError(
        webView: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        webView?.let {
            o.a().a(it, request, error)
        }
    }

    override fun onReceivedHttpError(
        webView: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        webView?.let {
            o.a().a(it, request, errorResponse)
        }
    }


    /**
     * appKey and aid are always set, along with a fixed endpoint. Each optional field reaches the
     * builder only when it is non-null, so an absent value leaves that field of the builder
     * untouched.
     */
    private fun configureMonitor() {
        val builder = com.bytedance.android.monitorV2.i.a.c_2.a_2()
        builder.a(monitorConfig.appKey)
        builder.b("https://monitor.example")
        builder.d(monitorConfig.aid)

        monitorConfig.channel?.let {
            builder.c(it)
        }

        monitorConfig.versionName?.let {
            builder.e(it)
        }

        monitorConfig.versionCode?.let {
            builder.f(it)
        }

        monitorConfig.installId?.let {
            builder.g(it)
        }

        monitorConfig.deviceId?.let {
            builder.h(it)
        }

        monitorConfig.userId?.let {
            builder.i(it)
        }

        val config = builder.a()
        HybridMultiMonitor.getInstance().setConfig(config)
    }

    /**
     * The web builder gets appId, appKey and an array holding MonitorWebView's canonical name.
     * ReportCallback is added only in debug, before the builder is applied through o.a().
     */
    private fun configureWebMonitor() {
        val webBuilder = o.a().c()
        webBuilder.b(monitorConfig.appId)
            .e(monitorConfig.appKey)
            .a(
                arrayOf(
                    MonitorWebView::class.java.canonicalName,
                )
            )
        if (GlobalParams.debug) {
            webBuilder.a(ReportCallback)
        }
        o.a().a(webBuilder)
    }
}
