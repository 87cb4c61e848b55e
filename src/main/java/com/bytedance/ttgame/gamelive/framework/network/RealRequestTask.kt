/*
 * Runnable run on BaseHttpClient's pool that performs one request through INetworkDepend. It first
 * tries the synchronous call. If that returns null, it falls back to the callback-based call.
 * Either way the outcome is passed to the caller's ICallback.
 */
package com.bytedance.ttgame.gamelive.framework.network

internal class RealRequestTask(
    private val method: String,
    private val networkDepend: INetworkDepend,
    private val url: String,
    private val headers: Map<String, String>?,
    private val body: ByteArray?,
    private val callback: ICallback,
) : Runnable {

    override fun run() {
        try {
            //先尝试同步请求
            val httpResponse =
                when (method) {
                    "get" -> networkDepend.doGet(url, headers)
                    "post" -> networkDepend.doPost(url, headers, body)
                    else -> null
                }
            // A non-null synchronous response is delivered directly, and the fallback call is
            // skipped.
            if (httpResponse != null) {
                callback.onSuccess(httpResponse)
            } else {//同步请求返回null时改用回调方式请求，失败统一报告为空响应
                // The wrapper forwards success unchanged. Any failure code and message from the
                // fallback are replaced by ERROR_NULL_RESPONSE, so the caller never sees the
                // fallback's own error.
                val newCallback = object : ICallback {
                    override fun onSuccess(response: HttpResponse) {
                        callback.onSuccess(response)
                    }

                    override fun onFail(code: Int, msg: String) {
                        callback.onFail(BaseHttpClient.ERROR_NULL_RESPONSE,
                            "httpResponse is null")
                    }
                }
                // Neither branch matches an unknown method, so no callback is ever made.
                when (method) {
                    "get" -> networkDepend.doGet(url, headers, newCallback)
                    "post" -> networkDepend.doPost(url, headers,
                        body,
                        newCallback)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            // This also catches exceptions thrown by callback.onSuccess itself, so a throwing
            // success handler is then followed by an onFail call.
            callback.onFail(BaseHttpClient.ERROR_EXCEPTION, e.message ?: "uncaught exception")
        }
    }


}
