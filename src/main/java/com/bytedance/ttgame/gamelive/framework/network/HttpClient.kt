/*
 * Sends JSON GET and POST requests to a fixed live-center base URL and hands the decoded UTF-8
 * text back on the Android main thread. One lazily created instance holds shared headers and a
 * sandbox flag, and each call copies both when it builds a request. request wraps the caller's
 * IHttpCallback in MainCallback, sends through doGet or doPost, and turns the raw ICallback result
 * into success or failure. init should supply the network dependency before any request is sent.
 */
package com.bytedance.ttgame.gamelive.framework.network

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import org.json.JSONObject

class HttpClient private constructor(): BaseHttpClient() {
    /**
     * Each request takes its own copy of these through getHeaders, so addHeader and removeHeader
     * only affect requests built later.
     */
    private val headers = hashMapOf<String, String>()

    /**
     * getFullUrl reads this for every request, so switching it changes only later calls.
     */
    private var sandbox = false

    companion object {
        private const val METHOD_GET = "get"
        private const val METHOD_POST = "post"

        private const val BASE_URL = "https://live.example/gms_live_center"
        private const val BASE_URL_SANDBOX = "https://live-sandbox.example/gms_live_center"

        /**
         * Renames the generated getter so it does not clash with the public getInstance().
         */
        @get:JvmName("lazyInstance")
        private val instance: HttpClient by lazy { HttpClient() }

        @JvmStatic
        fun getInstance(): HttpClient {
            return instance
        }
    }

    fun init(networkDepend: INetworkDepend?) {
        this.networkDepend = networkDepend
    }

    fun setSandbox(sandbox: Boolean) {
        this.sandbox = sandbox
    }

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    fun removeHeader(key: String) {
        headers.remove(key)
    }

    fun getJson(url: String, callback: IHttpCallback<String>?) {
        val realUrl = getFullUrl(url)
        request(METHOD_GET, realUrl, getHeaders(), null, callback) { _, data ->
            String(data, Charsets.UTF_8)
        }
    }

    /**
     * Each entry becomes a top-level JSON field, and a null map sends "{}".
     */
    fun postJson(url: String, map: Map<String, Any>?, callback: IHttpCallback<String>?) {
        val body = JSONObject().apply {
            map?.forEach { (key, value) ->
                putOpt(key, value)
            }
        }

        postJson(url, body.toString(), callback)
    }

    fun postJson(url: String, body: String?, callback: IHttpCallback<String>?) {
        val header = getHeaders().apply {
            // Set on the per-request copy, so the shared headers stay unchanged.
            this["content-type"] = "application/json; charset=${Charsets.UTF_8.name()}"
        }
        val requestUrl = getFullUrl(url)
        val requestBody = body?.toByteArray(Charsets.UTF_8)
        request(METHOD_POST, requestUrl, header, requestBody, callback) { _, data ->
            String(data, Charsets.UTF_8)
        }
    }


    private fun <T> request(
        method: String,
        url: String,
        headers: Map<String, String>,
        datas: ByteArray?,
        callback: IHttpCallback<T>?,
        bytesCast: (Map<String, String>, ByteArray) -> T
    ) {
        val mainCallback = MainCallback(callback)
        val requestCallBack = object : ICallback {
            override fun onSuccess(response: HttpResponse) {
                // Any status other than 200, including other 2xx codes, is reported as a failure
                // that carries that status code.
                if (response.statusCode != 200) {
                    mainCallback.onFailure(response.statusCode, "request error")
                } else {
                    mainCallback.onSuccess(bytesCast(response.headers, response.responseBytes))
                }
            }

            override fun onFail(code: Int, message: String) {
                mainCallback.onFailure(code, message)
            }

        }
        // Only the two method constants are accepted; any other name fails with -4 and sends
        // nothing.
        when (method) {
            METHOD_GET -> doGet(url, headers, requestCallBack)
            METHOD_POST -> doPost(url, headers, datas, requestCallBack)
            else -> mainCallback.onFailure(-4, "method name is error")
        }
    }

    private fun getHeaders() = hashMapOf<String, String>().apply {
        putAll(headers)
    }

    private fun getFullUrl(url: String): String {
        val baseUrl = if (sandbox) BASE_URL_SANDBOX else BASE_URL
        // For example, "user/info" and "/user/info" both become baseUrl + "/user/info".
        return if (url.startsWith("/")) "${baseUrl}${url}" else "${baseUrl}/${url}"
    }


    // Delivers results to the wrapped callback on the main thread
    private class MainCallback<T>(val callback: IHttpCallback<T>?): IHttpCallback<T> {
        /**
         * Posting to the main looper means even calls made on the main thread run later, not
         * inline.
         */
        private val mainExecutor = MainExecutor()

        override fun onSuccess(data: T) {
            mainExecutor.execute { callback?.onSuccess(data) }
        }

        override fun onFailure(code: Int, msg: String?) {
            mainExecutor.execute { callback?.onFailure(code, msg) }
        }

        private class MainExecutor: Executor{
            private val mainHandler = Handler(Looper.getMainLooper())
            override fun execute(command: Runnable) {
                mainHandler.post(command)
            }
        }
    }


}
