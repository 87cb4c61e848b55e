/*
 * Tracks the page lifecycle and load events of one WebView and turns them into monitor reports. A
 * WeakReference holds the WebView, so each use first checks that the view still exists. Lifecycle
 * callbacks record timestamped states and attach listeners. URL and page-finished callbacks create
 * or replace the PageMonitor, which receives nearly every event built here. The blank-screen check
 * and the JavaScript data pull run on leaving a page, on hiding and on the one-time final report.
 * That final report fires on window detach or onPause, whichever comes first.
 */
package com.bytedance.android.monitorV2.webview

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import com.bytedance.android.monitorV2.HybridMultiMonitor
import com.bytedance.android.monitorV2.MonitorReporter
import com.bytedance.android.monitorV2.entity.BaseInfo
import com.bytedance.android.monitorV2.entity.ContainerInfo
import com.bytedance.android.monitorV2.entity.CustomInfo
import com.bytedance.android.monitorV2.entity.ErrorEvent
import com.bytedance.android.monitorV2.entity.FallBackInfo
import com.bytedance.android.monitorV2.entity.FetchError
import com.bytedance.android.monitorV2.entity.HttpEvent
import com.bytedance.android.monitorV2.setting.entity.SwitchConfig
import com.bytedance.android.monitorV2.log.Logger2
import com.bytedance.android.monitorV2.container.ContainerError
import com.bytedance.android.monitorV2.container.ContainerUtils
import com.bytedance.android.monitorV2.util.ExceptionUtils
import com.bytedance.android.monitorV2.util.JsonUtils
import com.bytedance.android.monitorV2.webview.base.WebViewMonitorCallback
import com.bytedance.android.monitorV2.webview.bridge.WebViewBridgeHelper
import com.bytedance.webx.detect.BlankDetector
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Receives WebViewMonitorCallback events for a single WebView and routes them to the current
 * PageMonitor or to MonitorReporter.
 */
class WebViewDataManager(
        private val webViewRef: WeakReference<WebView>,
        internal var config: WebViewMonitor.MonitorConfig?
) : WebViewMonitorCallback {
    private val tag = "WebViewDataManager"
    /**
     * Read once in init from the global hybrid settings; checkBlankScreen consults it before
     * running BlankDetector.
     */
    internal var switchConfig: SwitchConfig
    /**
     * Last state passed to recordState; isDestroyed compares its ordinal against DESTROYED.
     */
    internal var state: PageState? = null
    private var attachListener: AttachStateListener? = null
    /**
     * Incremented on every onUrlChanged; a value above 1 is reported as container reuse.
     */
    private var navigationCount: Int = 0
    /**
     * Set by the first finishReport call so the final flush runs once per manager, whether detach
     * or onPause arrives first.
     */
    private var reported: Boolean = false
    /**
     * Keeps one timestamp per state; entering a state again overwrites the earlier time, so
     * buildLifecycleInfo reports the most recent one.
     */
    private val stateTimestamps = HashMap<PageState, StateTimestamp>()
    /**
     * URL to the time onUrlChanged saw it, consumed and removed by onPageFinished to backdate the
     * new PageMonitor's start time.
     */
    private val loadTimes = HashMap<String, Long>()
    internal var pageMonitor: PageMonitor? = null
        private set
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Latest status per URL from onUrlStatus; a repeated URL keeps only its last status.
     */
    private val statusCodes = HashMap<String, Int>()
    /**
     * Computed during construction, so it depends on the WebView still being reachable at that
     * moment.
     */
    private val webVersion: String = readWebVersion()


    init {
        switchConfig = HybridMultiMonitor.getInstance().hybridSettingManager.switchConfig
    }
    /**
     * Every access re-reads the weak reference and logs an error when the view has been collected;
     * callers copy it into a local before use.
     */
    val webView: WebView?
        get() {
            val webView = webViewRef.get()
            if (webView == null) {
                Logger2.error(tag, "get webView from weakRef: null")
            }
            return webView
        }

    /**
     * Stores the state and stamps it with wall-clock milliseconds, replacing any earlier timestamp
     * for that state.
     */
    private fun recordState(state: PageState) {
        this.state = state
        stateTimestamps[state] = StateTimestamp(System.currentTimeMillis())
    }

    /**
     * WebView Created
     */
    override fun onPageDestroyed() {
        // Records CREATED, attaches a single reused AttachStateListener and registers the JS
        // interface; attach and detach then drive markAttached and markDetached.
        recordState(PageState.CREATED)
        webView?.run {
            if (attachListener == null) {
                attachListener = AttachStateListener()
            }
            attachListener?.register(this)
        }
        registerJsBridge()
    }

    /**
     * Http状态码
     */
    override fun onStatusCode(statusCode: Int) {
        webView?.run {
            if (!settings.javaScriptEnabled) {
                Logger2.info(tag, "javaScript disabled by host, status code $statusCode")
            }
        }
        pageMonitor?.run {
            onStatusCode(statusCode)
        }
    }

    /**
     * Fallback for when no attach listener was ever created, for example because the view was
     * already gone at creation. It registers the bridge and marks the view attached directly.
     */
    override fun onResume() {
        if (attachListener == null) {
            Logger2.error(tag, "handleViewCreated not work, onAttachedToWindow invoked")
            registerJsBridge()
            markAttached()
        }
    }

    private fun markAttached() {
        recordState(PageState.ATTACHED)
    }

    /**
     * Reaching the detached state triggers the one-time final report.
     */
    private fun markDetached() {
        recordState(PageState.DETACHED)
        finishReport()
    }

    /**
     * URL变更
     */
    override fun onUrlChanged(url: String) {
        // Every URL change counts toward reuse and stores its time, even for about:blank.
        navigationCount++
        val currentTime = System.currentTimeMillis()
        loadTimes[url] =  currentTime
        // When the page turns blank, the latest JS data is pulled and the blank check runs against
        // the monitor still held for the previous URL.
        if (isBlankCheckNeeded(url)) {
            reportLatestData(false, 30)
            checkBlankScreen()
        }
        // The url_load event carries the engine type, the URL and, when the view has container
        // names, the container_name attribute of the first one.
        val data = mutableMapOf<String?, String?>()
        data["engine_type"] = "web"
        data["url"] = url
        val webView = webViewRef.get()
        if (webView != null) {
            val names = ContainerUtils.getContainerNames(webView)
            if (!names.isNullOrEmpty()) {
                val attrs = ContainerUtils.getContainerAttrs(names[0])
                attrs["container_name"]?.let {
                    data.put("container_name", it)
                }
            }
        }
        MonitorReporter.report(null, "url_load", data)
    }

    /**
     * Returns true only when the new URL is empty or about:blank and the current monitor's URL is
     * neither. Example: leaving a loaded page for about:blank returns true, while about:blank
     * followed by about:blank returns false.
     */
    private fun isBlankCheckNeeded(url: String): Boolean {
        if ((TextUtils.isEmpty(url) || "about:blank" == url)) {
            val oldUrl = pageMonitor?.getUrl()
            if (!TextUtils.isEmpty(oldUrl) && "about:blank" != oldUrl) {
                return true
            }
        }
        return false
    }



    private val isContainerReused: Boolean
        get() = navigationCount > 1

    /**
     * A null state counts as CREATED, so the view is treated as destroyed only after a state
     * declared at or after DESTROYED has been recorded.
     */
    private val isDestroyed: Boolean
        get() = (state ?: PageState.CREATED).ordinal >= PageState.DESTROYED.ordinal

    /**
     * Flushes the existing monitor first. If the same URL finishes again before it has loaded,
     * this reports repeat_page_start and keeps that monitor. Otherwise about:blank clears the
     * monitor, and any other URL gets a fresh one.
     */
    override fun onPageFinished(url: String) {
        pageMonitor?.run {
            flush()
            if (TextUtils.equals(url, getUrl()) && !isLoaded()) {
                val extraInfo = HashMap<String, String>()
                extraInfo["repeat_page_start_url"] = url
                MonitorReporter.report(null, "repeat_page_start", extraInfo, null)
                return
            }
        }

        if ("about:blank" == url) {
            pageMonitor = null
            return
        }
        pageMonitor = PageMonitor(this, url)
        pageMonitor?.run {
            // When onUrlChanged saw this URL, the monitor is marked as cached and backdated to
            // that time, and the entry is removed so a later load of the same URL starts fresh.
            val time = loadTimes[url]
            if (time != null) {
                setFromCache(true)
                setStartTime(time)
                val oldTime = loadTimes.remove(url)
                if (oldTime == null) {
                    setStartTime(System.currentTimeMillis())
                }
            } else {
                setStartTime(System.currentTimeMillis())
            }
            start()
        }
    }

    override fun onLoadUrl(url: String) {
        pageMonitor?.run {
            markLoadUrl()
        }
    }

    /**
     * finishReport must run before DESTROYED is recorded, because checkBlankScreen returns early
     * once isDestroyed is true. The listener is removed afterwards so no further detach events
     * arrive.
     */
    override fun onPause() {
        finishReport()
        recordState(PageState.DESTROYED)
        val view = webView
        if (view != null) {
            attachListener?.unregister(view)
        }
    }

    /**
     * 白屏检测
     */
    private fun checkBlankScreen() {
        // The blank_check count is reported whenever a monitor exists, even if detection is
        // skipped below.
        pageMonitor?.let {
            MonitorReporter.report(it.getContainerInfoV2().containerName, "blank_check")
        }
        if (isDestroyed) return
        val webView = webView

        // Skips detection when the view is gone or shows no real page.
        if (webView?.url == null || webView.url == "about:blank")
            return

        if (!switchConfig.isBlankDetectEnabled())
            return

        // BlankDetector.detect runs here against the live view.
        val blankInfo: BlankDetector.DetectResult? = BlankDetector.detect(webView)
        if (blankInfo != null) {
            val blank = JSONObject()
            JsonUtils.put(blank, "event_type", "blank")
            // Only result 1 counts as blank. Result 2 gives is_blank 0, and result 3 also gives 0
            // but adds the error code and message.
            JsonUtils.put(blank, "is_blank", if (blankInfo.result == 1) 1 else 0)
            //web的检测类型一致是native，所以detect_type 固定为0
            JsonUtils.put(blank, "detect_type", 0)
            JsonUtils.put(blank, "cost_time", blankInfo.costTime)
            //result 1: 白屏 返回code 2: 不是白屏 返回code 3: 检测异常 返回errorcode和msg。
            if (blankInfo.result == 3) { //白屏检测异常
                JsonUtils.put(blank, "error_code", blankInfo.errorCode);
                JsonUtils.put(blank, "error_msg", blankInfo.errorMsg);
            }
            // An optional host listener from the monitor config gets the cost and raw result
            // before the event is reported.
            val config = this.config
            if (config != null) {
                val listener = config.blankDetectListener
                if (listener != null) {
                    listener.onDetectCost(webView, blankInfo.costTime)
                    listener.onDetectResult(webView, blankInfo.result)
                }
            }
            //blankInfo.result --  是否为白屏：1为白屏 2：不是白屏 3：检测过程异常，返回errorcode和msg
            val detect_start_time = System.currentTimeMillis() - blankInfo.costTime
            JsonUtils.put(blank, "detect_start_time", detect_start_time)
            pageMonitor?.reportEvent("blank", blank, null)
            pageMonitor?.run {
                val extraInfo: MutableMap<String?, String?> = LinkedHashMap()
                // Result 1 maps to blank_result "1" and result 2 to "0". Any other value is
                // reported as an internal_error with the detector's code and message.
                when (blankInfo.result) {
                    1 -> {
                        //白屏
                        extraInfo["result"] = "1"
                        MonitorReporter.report(getContainerInfoV2().containerName, "blank_result", extraInfo)
                    }
                    2 -> {
                        extraInfo["result"] = "0"
                        MonitorReporter.report(getContainerInfoV2().containerName, "blank_result", extraInfo)
                    }
                    else -> {
                        //检测异常
                        extraInfo["error_error_msg"] = "code:" + blankInfo.errorCode + ", msg:" + blankInfo.errorMsg
                        extraInfo["error_desc"] = "web blank check fail"
                        MonitorReporter
                                .report(getContainerInfoV2().containerName, "internal_error", extraInfo)
                    }
                }
            }
            Logger2.debug(tag, "handleBlankDetect")
        }
    }

    override fun onShow() {

    }

    /**
     * 页面切入后台
     */
    override fun onHide() {
        checkBlankScreen()
        reportLatestData(false, 30)
    }

    override fun onUrlStatus(url: String?, status: Int) {
        url?.let {
            statusCodes[url] = status
        }
    }

    /**
     * Only the "perf" type is forwarded; any other type is dropped.
     */
    fun reportJson(json: String, type: String) {
        when(type){
            "perf" ->{
                pageMonitor?.run {
                    reportPerf(json)
                }
            }
        }
    }

    override fun onPageStarted(key: String, value: String) {
        pageMonitor?.putExtra(key, value)
    }

    /**
     * Wraps resource details into a bd_monitor_get_resource custom event with an empty scene and
     * attachment, then sends it through onResourceEvent.
     */
    override fun onCustomEvent(resStatus: String, resType: String, resUrl: String, resVersion: String) {
        val metrics: JSONObject = JSONObject()
        JsonUtils.put(metrics, "res_status", resStatus)
        JsonUtils.put(metrics, "res_type", resType)
        JsonUtils.put(metrics, "res_url", resUrl)
        JsonUtils.put(metrics, "container", "web")
        JsonUtils.put(metrics, "res_version", resVersion)
        val attachment: JSONObject = JSONObject()
        val custom = CustomInfo
                .Builder("bd_monitor_get_resource")
                .setScene("")
                .setMetrics(metrics)
                .setExtra(null as JSONObject?)
                .setTags(null as JSONObject?)
                .setAttachments(attachment)
                .setPriority(0)
                .build()
        onResourceEvent(custom)
    }

    /**
     * Copies the five fallback fields into the metrics of a bd_monitor_fallback_page custom event,
     * routed like onCustomEvent.
     */
    override fun onJsEvent(fallBackInfo: FallBackInfo) {
        val metrics = JSONObject()
        fallBackInfo.run {
            JsonUtils.put(metrics, "source_container", sourceContainer)
            JsonUtils.put(metrics, "source_url", sourceUrl)
            JsonUtils.put(metrics, "fallback_type", fallbackType)
            JsonUtils.put(metrics, "target_container", targetContainer)
            JsonUtils.put(metrics, "target_url", targetUrl)
        }
        val attachment = JSONObject()
        val custom = CustomInfo
                .Builder("bd_monitor_fallback_page")
                .setScene("")
                .setMetrics(metrics)
                .setExtra(null as JSONObject?)
                .setTags(null as JSONObject?)
                .setAttachments(attachment).setPriority(0)
                .build()
        onResourceEvent(custom)
    }

    override fun onJsonEvent(type: String, json: JSONObject) {
        pageMonitor?.reportEvent(type, json, null)
    }

    fun hasJsBridge(): Boolean {
        val webView = webView
        return if (webView != null) WebViewBridgeHelper.hasBridge(webView) else false
    }

    /**
     * Returns null when the view is gone or ContainerUtils has no base info for it.
     */
    fun getWebContainerInfo(): BaseInfo? {
        val webView = webView
        if (webView != null) {
            val containerInfo = ContainerUtils.getBaseInfo(webView)
            if (containerInfo != null)
                return containerInfo
        }

        return null
    }

    fun getContainerInfo(): ContainerInfo? {
        val webView = webView
        if (webView != null) {
            val containerInfo = ContainerUtils.getContainerInfo(webView)
            if (containerInfo != null)
                return containerInfo
        }
        return null
    }

    /**
     * The interface is added under the name iesJsBridgeTransferMonitor and is backed by a
     * WebViewMonitorJsBridge bound to this manager.
     */
    private fun registerJsBridge() {
        // The interface is only reachable from page scripts, so it stays idle while the host keeps
        // JavaScript off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val bridge = WebViewMonitorJsBridge(this)
            webView?.run {
                Logger2.info(tag, "registerJsInterface")
                addJavascriptInterface(bridge, "iesJsBridgeTransferMonitor")
            }
        }
    }

    /**
     * Returns a copy so callers cannot change the map that onUrlStatus writes.
     */
    fun getStatusCodes(): Map<String, Int> {
        return statusCodes.toMap()
    }

    /**
     * Any state that was never recorded leaves its timestamp null.
     */
    fun buildLifecycleInfo(): JSONObject {
        val data = JSONObject()
        var st = stateTimestamps[PageState.ATTACHED]
        JsonUtils.put(data, "attach_ts", st?.getTimestamp())
        st = stateTimestamps[PageState.DETACHED]
        JsonUtils.put(data, "detach_ts", st?.getTimestamp())
        st = stateTimestamps[PageState.CREATED]
        JsonUtils.put(data, "container_init_ts", st?.getTimestamp())
        JsonUtils.put(data, "container_reuse", isContainerReused)
        JsonUtils.put(data, "web_version", webVersion)
        return data
    }

    /**
     * Routes by the payload's serviceType. An empty type goes to reportPerf as the object, "perf"
     * goes as a string, and any other type goes to reportJsonString under that type.
     */
    fun reportPageData(data: JSONObject?) {
        if (data == null) return
        data.run {
            val json = toString()
            val serviceType = JsonUtils.getString(data, "serviceType")
            when(serviceType){
                "" -> {
                    pageMonitor?.run {
                        reportPerf(data)
                    }
                }

                "perf" -> {
                    JsonUtils.getString(data, "url")
                    pageMonitor?.run {
                        reportPerf(json)
                    }
                }
                else -> {
                    pageMonitor?.run {
                        reportJsonString(serviceType,json)
                    }
                }
            }

        }
    }

    /**
     * 主动调用js方法，上报耗时。
     */
    private fun reportLatestData(needReport: Boolean, timeoutMs: Long ) {
        val webView = webView
        if (webView != null) {
            // needReport is formatted into the script as true or false. The script acts only when
            // both SlardarHybrid and jsIESLiveTimingMonitor are defined on the page; it gathers
            // performance, resource and cache data and passes them to reportPageLatestData.
            val script =  String.format(" javascript: (function () {\n                    var target = {}\n                    if (typeof SlardarHybrid !== 'undefined' && typeof jsIESLiveTimingMonitor !== 'undefined'){\n                    var performacess = SlardarHybrid('getLatestPerformance');\n                    var resourcess = SlardarHybrid('getLatestResource');\n                    var cacheData = SlardarHybrid('flushCacheData');\n                    target.performance = performacess;\n                    target.resource = resourcess;\n                    target.cacheData = cacheData;\n                    target.needReport = %s;\n                    jsIESLiveTimingMonitor.reportPageLatestData(target);}\n                })()", needReport.toString())
            // evaluateJavascript needs API 19, so older devices skip the pull.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null)
            }
        }
    }


    /**
     * FetchError fills its own fields into the JSON before it is sent as a fetchError event.
     */
    override fun onFetchEvent(fetchError: FetchError) {
        val data = JSONObject()
        fetchError.fill(data)
        pageMonitor?.reportEvent("fetchError", data, null)
        Logger2.debug(tag, "handleFetchError: ")
    }

    /**
     * 类似 http 请求异常
     */
    override fun onResourceLoaded(url : String, isMainResource: Boolean, errorCode: Int, message: String, statusCode: Int) {
        val data = JSONObject()
        JsonUtils.put(data, "event_type", "nativeError")
        JsonUtils.put(data, "error_code", errorCode)
        JsonUtils.put(data, "error_msg", message)
        JsonUtils.put(data, "scene", if (isMainResource) "main_frame" else "child_resource")
        JsonUtils.put(data, "error_url", url)
        JsonUtils.put(data, "http_status", statusCode)
        pageMonitor?.reportEvent("nativeError", data, null)
        Logger2.debug(tag, "handleRequestError: ")
    }

    /**
     * 进程终止
     */
    override fun onRenderProcessGone(webdetail: RenderProcessGoneDetail) {
        val webView = webView
        if (webView != null) {
            val url = webView.url
            if (TextUtils.isEmpty(url)) {
                return
            }

            var message: String? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val crashByString = if (webdetail.didCrash()) "crash" else "system"
                message = "cause by $crashByString"
            }
            val errorInfo = JSONObject()
            JsonUtils.put(errorInfo, "event_type", "nativeError")
            JsonUtils.put(errorInfo, "error_code", -10000)
            JsonUtils.put(errorInfo, "error_msg", message)
            JsonUtils.put(errorInfo, "scene", "web_process_terminate")
            JsonUtils.put(errorInfo, "error_url", url)
            if (pageMonitor == null) {
                pageMonitor = PageMonitor(this, url)
            }
            pageMonitor?.reportEvent("nativeError", errorInfo, null)
            Logger2.debug(tag, "handleRenderProcessGone: ")
        }
    }

    /**
     * Bridge调用异常
     */
    override fun onErrorEvent(jsbError: ErrorEvent) {
        val data = JSONObject()
        JsonUtils.put(data, "event_type", "jsbError")
        JsonUtils.put(data, "bridge_name", jsbError.bridgeName)
        JsonUtils.put(data, "error_activity", jsbError.errorActivity)
        JsonUtils.put(data, "error_code", jsbError.errorCode)
        JsonUtils.put(data, "error_message", jsbError.errorMessage)
        JsonUtils.put(data, "js_type", jsbError.jsType)
        JsonUtils.put(data, "error_url", jsbError.errorUrl)
        JsonUtils.put(data, "is_sync", jsbError.isSync)
        pageMonitor?.reportEvent("jsbError", data, null)
        Logger2.debug(tag, "handleJSBError: ")
    }

    /**
     * Bridge调用耗时
     */
    override fun onHttpEvent(jsbInfo: HttpEvent) {
        val data = JSONObject()
        JsonUtils.put(data, "event_type", "jsbPerf")
        JsonUtils.put(data, "bridge_name", jsbInfo.bridgeName)
        JsonUtils.put(data, "status_code", jsbInfo.statusCode)
        JsonUtils.put(data, "status_description", jsbInfo.statusDescription)
        JsonUtils.put(data, "protocol_version", jsbInfo.protocolVersion)
        JsonUtils.put(data, "cost_time", jsbInfo.costTime)
        JsonUtils.put(data, "invoke_ts", jsbInfo.invokeTs)
        JsonUtils.put(data, "callback_ts", jsbInfo.callbackTs)
        JsonUtils.put(data, "fireEvent_ts", jsbInfo.fireEventTs)
        pageMonitor?.reportEvent("jsbPerf", data, null)
        Logger2.debug(tag, "handleJSBInfo: ")
    }

    override fun onResourceEvent(customInfo: CustomInfo) {
        pageMonitor?.reportCustom(customInfo)
    }

    /**
     * Sends the error's own data as the third argument of reportEvent, with no event JSON.
     */
    override fun onNavigation(base: BaseInfo, error: ContainerError) {
        pageMonitor?.reportEvent("containerError", null, error.getData())
    }

    /**
     * Only "report_blank_detect" is acted on, and it starts a blank check.
     */
    override fun onJsBridgeCall(reportType: String) {
        when (reportType) {
            "report_blank_detect" -> {
                checkBlankScreen()
            }
        }
    }

    /**
     * Guarded by the reported flag. It requests a reporting data pull from the page, runs the
     * blank check, stops the monitor timer and flushes pending data.
     */
    private fun finishReport() {
        if (reported) return
        reported = true
        reportLatestData(true, 30)
        checkBlankScreen()
        pageMonitor?.timer?.stop()
        pageMonitor?.flush()
    }

    /**
     * Any exception from flushing is passed to ExceptionUtils instead of propagating to the
     * caller.
     */
    fun flushPageData(){
        try {
            pageMonitor?.flush()
        }catch (e: Exception){
            ExceptionUtils.report(e)
        }
    }

    /**
     * Runnable form of flushPageData.
     */
    private inner class FlushTask : Runnable {
        override fun run() {
            flushPageData();
        }
    }

    /**
     * Takes the token after "Chrome/" in the user agent. Example: "... Chrome/90.0.1 Mobile" gives
     * "90.0.1". When "Chrome/" is absent, substring(-1) throws and the catch returns the empty
     * default.
     */
    private fun readWebVersion(): String {
        var webVersion = ""
        try {
            val rawUa = webView?.settings?.userAgentString ?: ""
            var chromeStart = rawUa.indexOf("Chrome/")
            if (chromeStart != -1) {
                chromeStart += 7
            }
            var chromeEnd = rawUa.substring(chromeStart).split(" ")
            if (chromeEnd.isNotEmpty()) {
                webVersion = chromeEnd[0]
            }
        } catch (e: Throwable) {
        }
        return webVersion
    }

    internal inner class AttachStateListener : View.OnAttachStateChangeListener {

        /**
         * Removes the listener before adding it, so repeated registration on the same view leaves
         * a single instance.
         */
        fun register(view: WebView) {
            view.removeOnAttachStateChangeListener(this)
            view.addOnAttachStateChangeListener(this)
        }

        fun unregister(view: WebView) {
            view.removeOnAttachStateChangeListener(this)
        }

        /**
         * Only WebView instances change the recorded state.
         */
        override fun onViewAttachedToWindow(v: View) {
            Logger2.debug(tag, "onViewAttachedToWindow() called with: v = $v")
            if (v is WebView) {
                markAttached()
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            Logger2.debug(tag, "onViewDetachedFromWindow() called with: v = $v")
            if (v is WebView) {
                markDetached()
            }
        }
    }

}
