/*
 * Keeps process-wide webview state (logger, application, detached-process flag) in a companion
 * object, and provides a lazily created singleton that must go through init once before
 * showWebView or showWebViewWithCallback will open a page. Opening a page validates the URL, picks
 * an activity class from the detached-process flag, appends configured common query parameters for
 * URLs that pass the domain check, and starts the activity with config values as extras. Sync and
 * async web actions are forwarded to WebAidlClient. init registers getUrlCommonParams and five log
 * commands at level 1 with CommandDispatcher, and webviewLogPrint uses those commands' names when
 * no local logger is set.
 */
package com.bytedance.ttgame.module.webview.api

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Pair
import com.bytedance.ttgame.module.webview.ByteWebActivity
import com.bytedance.ttgame.module.webview.MainByteWebActivity
import com.bytedance.ttgame.module.webview.R
import com.bytedance.ttgame.module.webview.aidl.Command.IWebAidlResultCallback
import com.bytedance.ttgame.module.webview.aidl.Command.SyncCommand
import com.bytedance.ttgame.module.webview.api.common.IWebViewLogger
import com.bytedance.ttgame.module.webview.api.common.InitConfig
import gsdk.impl.webview.isolate.CommandDispatcher
import gsdk.impl.webview.isolate.ErrorConverter
import gsdk.impl.webview.isolate.Named
import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils
import gsdk.impl.webview.isolate.SafeDomainChecker
import gsdk.impl.webview.isolate.UrlQueryBuilder
import gsdk.impl.webview.isolate.WebAidlClient
import gsdk.impl.webview.isolate.WebViewActivityManager
import gsdk.impl.webview.isolate.WebViewUtils
import java.util.concurrent.atomic.AtomicBoolean

class WebViewService {

    companion object {
        const val TAG = "gsdk_webview_service"
        /**
         * Written by setDetachedProcess and init, and read again from config on every
         * startWebActivity call; it decides which activity class is launched and how closeWebView
         * closes pages.
         */
        private var is_detached_process = false

        /**
         * Every use goes through a safe call, so nothing is logged locally while this is null;
         * webviewLogPrint then routes logs through the sync action channel.
         */
        private var gWebViewLog: IWebViewLogger? = null
        private var mApplication: Application? = null

        fun setDetachedProcess(isDetachedProcess: Boolean) {
            is_detached_process = isDetachedProcess
        }

        fun isDetachedProcess(): Boolean {
            return is_detached_process
        }

        fun setGWebViewLog(webViewLog: IWebViewLogger?) {
            gWebViewLog = webViewLog
        }

        fun getGWebViewLog(): IWebViewLogger? {
            return gWebViewLog
        }

        fun setApplication(application: Application?) {
            mApplication = application
        }

        fun getApplication(): Application? {
            return mApplication
        }

        /**
         * These names are used as intent extra keys in startWebActivity; the public getters let
         * other code read the same extras back.
         */
        private val BYTE_URL = "byte_url"
        private val BYTE_TITLE = "byte_title"
        private val BYTE_FROM_SOURCE = "from_source"
        private val BYTE_OPEN_BRIDGE_INTERNAL = "byte_open_bridge_internal"

        fun getByteUrlKey(): String {
            return BYTE_URL
        }

        fun getByteTitleKey(): String {
            return BYTE_TITLE
        }

        fun getByteFromSourceKey(): String {
            return BYTE_FROM_SOURCE
        }

        fun getByteOpenBridgeInternalKey(): String {
            return BYTE_OPEN_BRIDGE_INTERNAL
        }

        /**
         * SYNCHRONIZED mode makes concurrent first calls to getInstance share a single instance.
         */
        private val instance: Lazy<WebViewService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebViewService()
        }

        fun getInstance(): WebViewService {
            return instance.value
        }

        /**
         * Creates the shared instance before a web page activity hands it to its fragment.
         */
        fun prepare() {
            getInstance()
        }
    }

    /**
     * Set to true only as the last step of init, so showWebView keeps throwing until registration
     * has finished.
     */
    private val mInit = AtomicBoolean(false)
    /**
     * isDebug, enableWebInterceptBackPress, getAppid, startWebActivity and the common-parameter
     * code read this, and Kotlin throws UninitializedPropertyAccessException if any of them runs
     * before init.
     */
    private lateinit var config: InitConfig

    @Synchronized
    fun init(application: Application, config: InitConfig) {
        if (mInit.get()) {
            return
        }
        mApplication = application
        this.config = config
        gWebViewLog = config.webViewLogger
        is_detached_process = config.isDetachedProcess
        val context:Context  = application
        // Stores the flag in shared preferences under "is_detached_process" in addition to the
        // in-memory field.
        SharedPrefsUtils.putBoolean("is_detached_process", is_detached_process, context)
        Log.d("gsdk_webview_service", "is_detached_process : $is_detached_process")
        Log.d(
            "gsdk_webview_service",
            "enableWebInterceptBackPress : ${config.isEnableWebInterceptBackPress}"
        )
        // A non-empty configured whitelist is applied as given. A null or empty one is replaced by
        // the list saved under "bridge_white_list".
        val whiteList = config.whiteList
        if (whiteList != null && whiteList.size > 0) {
            config.setWhiteList(whiteList, context)
        } else {
            config.setWhiteList(
                SharedPrefsUtils.getStringList("bridge_white_list", context),
                application
            )
        }
        // Commands are registered before mInit becomes true, so they are in place before any page
        // can be opened.
        registerCommands()
        registerCommand(1, getUrlCommonParams)
        mInit.set(true)
    }

    /**
     * 初始化多进程通信aidl服务
     */
    fun initAidlConnection(context: Context) {
        WebAidlClient.getInstance().bindServices(context)
    }

    @Throws(Exception::class)
    fun showWebView(
        context: Context?,
        title: String?,
        url: String?,
        bundle: Bundle?
    ) {
        // An uninitialised service throws, while a null context is only logged and the call
        // returns without opening anything.
        if (!mInit.get()) {
            throw Exception("WebViewService is not inited")
        }
        if (context == null) {
            gWebViewLog?.e(TAG, "context is null")
            return
        }
        startWebActivity(
            context,
            title,
            url,
            null,
            bundle,
            null
        )
    }


    /**
     * Works like showWebView, but also stores the exit callback and passes the error-code callback
     * on to the URL check. That check reports every result, including success with code 0.
     */
    fun showWebViewWithCallback(
        context: Context?,
        title: String?,
        url: String?,
        bundle: Bundle?,
        callback: IExitWebViewCallback?,
        errorCodeCallback: IWebViewErrorCodeCallback
    ) {
        if (!mInit.get()) {
            throw Exception("WebViewService is not inited")
        }

        if (context == null) {
            gWebViewLog?.e(TAG, "context is null")
            return
        }
        startWebActivity(
            context,
            title,
            url,
            callback,
            bundle,
            errorCodeCallback
        )
    }

    fun closeWebView() {
        gWebViewLog?.e(TAG, "closeWebView")
        // In detached mode, the exit handler is notified with code 0 and is then set to null, even
        // if it threw, so a later close does not notify it again. Otherwise the activity manager
        // finishes the pages it tracks.
        if (is_detached_process) {
            val jsonObject = HashMap<String,String>()
            jsonObject["code"] = 0.toString()
            jsonObject["message"] = "close all WebView"
            try {
                WebViewActivityManager.exitHandler?.onCallback(true, "closeWebView", jsonObject);

            } catch (e: Exception) {
                gWebViewLog?.e(TAG, e.toString())
            }
            WebViewActivityManager.exitHandler = null
        } else {
            WebViewActivityManager.instance.finishAll()
        }
    }

    /**
     * @return 是否DEBUG模式
     */
    fun isDebug(): Boolean {
        // These config getters need init to have run first, because config is lateinit.
        return config.isDebug
    }

    /**
     * webview是否可以编写onBackPressed
     */
    fun enableWebInterceptBackPress(): Boolean {
        return config.isEnableWebInterceptBackPress
    }

    /**
     * appid
     */
    fun getAppid(): String {
        return config.aid
    }

    /**
     * 注册命令
     * @param level 级别
     * @param command 命令内容
     */
    fun registerCommand(level: Int, command: Named) {
        CommandDispatcher.getInstance().registerCommand(level, command)
    }

    /**
     * 处理webview的异步请求
     * @param context 上下文
     * @param level 级别
     * @param actionName 事件名
     * @param jsonParams 参数
     * @param callback 结果回调
     */
    fun handleWebAsyncAction(
        context: Context?, level: Int, actionName: String,
        jsonParams: Map<String?, Any?>?, callback: IWebAidlResultCallback
    ) {
        WebAidlClient.getInstance()
            .invokeAsync(context, level, actionName, jsonParams, callback)
    }

    /**
     * 处理webview的同步请求
     * @param context 上下文
     * @param level 级别
     * @param actionName 事件名
     * @param jsonParams 参数
     * @return 返回结果
     */
    fun handleWebSyncAction(
        context: Context?, level: Int, actionName: String,
        jsonParams: Map<String?, Any?>?
    ): Map<*, *> {
        return WebAidlClient.getInstance()
            .invokeSync(context, level, actionName, jsonParams)
    }

    private fun startWebActivity(
        context: Context, title: String?, url: String?,
        callback: IExitWebViewCallback?, bundle: Bundle?,
        errorCodeCallback: IWebViewErrorCodeCallback?
    ) {
        gWebViewLog?.i(
            TAG, "show webview context: $context title: $title url: $url " +
                    " callback: $callback  bundle: $bundle"
        )
        // For an invalid URL nothing is started; the error-code callback, if one was given, has
        // already been told why.
        if (isValidUrl(context, url, errorCodeCallback)) {
            // Each launch replaces any exit callback stored by an earlier launch.
            WebViewActivityManager.exitCallback = callback
            // The flag is refreshed from config here, so a value set earlier through
            // setDetachedProcess is overwritten before the activity is chosen.
            is_detached_process = config.isDetachedProcess
            val intent: Intent
            if (is_detached_process) {
                // If Class.forName cannot load SkipWebActivity, the exception falls back to
                // ByteWebActivity.
                intent = try {
                    val fc = Class.forName("com.bytedance.ttgame.module.skipwebview.SkipWebActivity")
                    Intent(context, fc)
                } catch (e: Exception) {
                    Intent(context, ByteWebActivity::class.java)
                }
            } else {
                intent = Intent(context, MainByteWebActivity::class.java)
            }
            // Starts as the raw url, so the page still opens with the unmodified URL if adding
            // parameters throws.
            var finalUrl = url
            try {
                finalUrl = addUrlCommonParams(url, context, bundle)
                gWebViewLog?.i(TAG, finalUrl.toString())
            } catch (e: Exception) {
                gWebViewLog?.e(TAG, e.toString())
            }
            intent.putExtra(BYTE_URL, finalUrl)
            intent.putExtra(BYTE_TITLE, title)
            // The bundle is merged after the URL and title, so its own byte_url or byte_title
            // entries replace them. The three config extras are written afterwards and replace any
            // bundle keys with the same names.
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            intent.putExtra("isDebug", config.isDebug)
            intent.putExtra("appid", config.aid)
            intent.putExtra("enableWebInterceptBackPress", config.isEnableWebInterceptBackPress)
            context.startActivity(intent)
        }
    }

    /**
     * 简单判断Url是否合法
     * @param context 上下文
     * @param url     Url
     * @return 是否合法
     */
    private fun isValidUrl(
        context: Context, url: String?,
        errorCodeCallback: IWebViewErrorCodeCallback?
    ): Boolean {
        // 判空
        val tempUrl = url?.trim() ?: ""
        // The URL is trimmed before checking, so null, "" and "   " all report -140001.
        if (tempUrl.isBlank()) {
            if (errorCodeCallback != null) {
                val error = ErrorConverter.convert(-140001, context.getString(R.string.gsdk_webview_invalid_url_null), "")
                errorCodeCallback.onErrorResponse(error)
            }
            return false
        }
        // 判断前缀
        val prefixValid = (tempUrl.startsWith("http://") || tempUrl.startsWith("https://")) && (tempUrl.startsWith("http://") && tempUrl.substring(7).isNotBlank() || tempUrl.startsWith("https://") && tempUrl.substring(8).isNotBlank())

        if (!prefixValid) {
            if (errorCodeCallback != null) {
                val error = ErrorConverter.convert(-140002, context.getString(R.string.gsdk_webview_invalid_url_format), "")
                errorCodeCallback.onErrorResponse(error)
            }
            return false
        } else {
            // Success is also delivered through onErrorResponse, with code 0, so a non-null
            // callback is called exactly once per check.
            if (errorCodeCallback != null) {
                val error = ErrorConverter.convert(0, "success", "")
                errorCodeCallback.onErrorResponse(error)
            }
        }

        return true
    }

    /**
     * Built when the instance is constructed, but it reads config only when executed, which works
     * because init assigns config before registering it.
     */
    private val getUrlCommonParams: SyncCommand = object : SyncCommand {
        override fun execute(context: Context?, params: Map<Any, Any>?): Map<String, String> {
            return config.urlParams
        }

        override fun name(): String {
            return "getUrlCommonParams"
        }
    }

    /**
     * 拼接公参
     * @param url Url
     * @param context 上下文
     * @return 拼接后的Url
     */
    private fun addUrlCommonParams(
        url: String?,
        context: Context,
        bundle: Bundle?
    ): String? {
        // 默认开启-自动播放
        SharedPrefsUtils.putBoolean("web_auto_play", true, WebViewService.getApplication())
        // The auto-play flag has already been reset to true before this check, even for URLs that
        // fail the domain check. Those URLs are returned unchanged.
        if (!SafeDomainChecker.isSafeDomain(url)) {
            return url
        }
        // uapiCommonParams 由外部注入
        val uapiCommonParams = config.urlParams

        var originUrl = StringBuilder(url ?: "")
        val originString = originUrl.toString()
        // 是否携带询问标识符
        if (originString.indexOf('?') < 0) {
            originUrl.append("?")
        } else {
            originUrl.append("&")
        }

        // Parsed from the string taken before the separator was added, so query lookups and
        // removals see the caller's URL.
        val originUri = Uri.parse(originString)

        val autoPlay: String? = originUri.getQueryParameter("auto_play")
        // Only an explicit auto_play=0 in the URL turns the stored auto-play flag off.
        if (autoPlay != null && autoPlay == "0") {
            SharedPrefsUtils.putBoolean("web_auto_play", false, WebViewService.getApplication())
        }

        val finalCommonParams = ArrayList<Pair<String, String>>()
        // Each configured key is turned into a pair whose value is converted with toString, and it
        // is passed with the parsed URI to WebViewUtils.removeQueryParam before the pairs are
        // encoded.
        if (uapiCommonParams != null && uapiCommonParams.isNotEmpty()) {
            for (entry in uapiCommonParams.entries) {
                finalCommonParams.add(Pair(entry.key, entry.value.toString()))
                originUrl = WebViewUtils.removeQueryParam(originUri, originUrl, entry.key)
            }
        }

        // 添加去重后的公参
        val query = UrlQueryBuilder.buildQuery(finalCommonParams, "UTF-8")
        // The encoded common parameters are appended after the separator added above.
        originUrl.append(query)
        gWebViewLog?.i(TAG, "addCommonParams $originUrl")
        return originUrl.toString()
    }

    /**
     * Levels 0 to 4 map to verbose, debug, info, warn and error, and any other value is ignored.
     * With a logger set, the message is logged directly. Without one, a level-1 sync action is
     * sent whose name matches a log command; for example, logLevel 3 becomes "gWebviewLogW", which
     * is handled by WarnLogCommand. A null msg becomes "" only in the forwarded map.
     */
    fun webviewLogPrint(tag: String, msg: String?, logLevel: Int) {
        val args = HashMap<String?, Any?>()
        args["TAG"] = tag
        args["msg"] = msg ?: ""

        when (logLevel) {
            0 -> {
                if (gWebViewLog != null) {
                    gWebViewLog?.v(tag, msg)
                } else {
                    handleWebSyncAction(
                        WebViewService.getApplication(),
                        1,
                        "gWebviewLogV",
                        args
                    )
                }
            }
            1 -> {
                if (gWebViewLog != null) {
                    gWebViewLog?.d(tag, msg)
                } else {
                    handleWebSyncAction(
                        WebViewService.getApplication(),
                        1,
                        "gWebviewLogD",
                        args
                    )
                }
            }
            2 -> {
                if (gWebViewLog != null) {
                    gWebViewLog?.i(tag, msg)
                } else {
                    handleWebSyncAction(
                        WebViewService.getApplication(),
                        1,
                        "gWebviewLogI",
                        args
                    )
                }
            }
            3 -> {
                if (gWebViewLog != null) {
                    gWebViewLog?.w(tag, msg)
                } else {
                    handleWebSyncAction(
                        WebViewService.getApplication(),
                        1,
                        "gWebviewLogW",
                        args
                    )
                }
            }
            4 -> {
                if (gWebViewLog != null) {
                    gWebViewLog?.e(tag, msg)
                } else {
                    handleWebSyncAction(
                        WebViewService.getApplication(),
                        1,
                        "gWebviewLogE",
                        args
                    )
                }
            }
        }
    }

    /**
     * Each service instance creates one of each log command; registerLogCommands registers them.
     */
    private val gWebviewLogV = VerboseLogCommand()

    private val gWebviewLogD = DebugLogCommand()

    private val gWebviewLogI = InfoLogCommand()

    private val gWebviewLogW = WarnLogCommand()

    private val gWebviewLogE = ErrorLogCommand()

    private fun registerLogCommands() {
        // All five are registered at level 1, the same level webviewLogPrint uses when it sends
        // them.
        registerCommand(1, gWebviewLogV)
        registerCommand(1, gWebviewLogD)
        registerCommand(1, gWebviewLogI)
        registerCommand(1, gWebviewLogW)
        registerCommand(1, gWebviewLogE)
    }

    private fun registerCommands() {
        // Registers only the log commands; init registers getUrlCommonParams separately.
        registerLogCommands()
    }
}
