/*
 * Base HTTP client that sends GET and POST calls through a replaceable networkRequest. The default
 * networkRequest passes them to realRequest. realRequest fails at once with ERROR_NO_INIT when
 * networkDepend is unset. Otherwise it queues a RealRequestTask on a cached thread pool, so the
 * result arrives from a pool thread. Subclasses must assign networkDepend before any request can
 * succeed.
 */
package com.bytedance.ttgame.gamelive.framework.network

import java.util.concurrent.Executors

open class BaseHttpClient {

    companion object {
        /**
         * These strings must match the "get" and "post" literals that RealRequestTask checks. With
         * any other value the task calls neither callback method.
         */
        private const val METHOD_GET = "get"
        private const val METHOD_POST = "post"

        /**
         * SUCCESS is an HTTP status. The negative codes below are local errors reported through
         * onFail; of these, the shown code sends -1, -2 and -3.
         */
        const val SUCCESS = 200 //http请求成功

        //参考错误码
        const val ERROR_NO_INIT = -1 // 未初始化

        const val ERROR_EXCEPTION = -2 // 执行时发生异常

        const val ERROR_NULL_RESPONSE = -3 // 对端返回null

        const val ERROR_METHOD = -4 //请求的method不存在

        const val ERROR_NULL_RESPONSE_IPC = -5 //ipc对端返回null

        const val ERROR_IPC_SERVICE_NULL = -6 //ipc服务的对象为null

    }

    /**
     * Left null until a subclass sets it. While it is null, each request fails synchronously on
     * the caller's thread.
     */
    protected var networkDepend: INetworkDepend? = null

    private val backgroundExecutor = Executors.newCachedThreadPool()

    //HttpRequest的辅助类
    interface INetworkRequest {
        fun doGet(url: String, headers: Map<String, String>?, callback: ICallback)

        fun doPost(url: String, headers: Map<String, String>?, body: ByteArray?, callback: ICallback)
    }

    /**
     * Both public methods always go through this property, so replacing it reroutes every request
     * and skips realRequest entirely.
     */
    var networkRequest: INetworkRequest = object : INetworkRequest {
        override fun doGet(url: String, headers: Map<String, String>?,
                           callback: ICallback) {
            realRequest(METHOD_GET, url, headers, null, callback)
        }

        override fun doPost(url: String,
                            headers: Map<String, String>?, body: ByteArray?,
                            callback: ICallback) {
            realRequest(METHOD_POST, url, headers, body, callback)
        }
    }

    /**
     * 执行http Get请求
     *
     * @param url      请求地址
     * @param headers  请求头
     * @param callback 请求结果回调
     */
    fun doGet(url: String, headers: Map<String, String>?,
              callback: ICallback) {
        networkRequest.doGet(url, headers, callback)
    }

    /**
     * 执行http Post请求
     *
     * @param url      请求地址
     * @param headers  请求头
     * @param body     请求参数
     * @param callback 请求结果回调
     */
    fun doPost(url: String,
               headers: Map<String, String>?,
               body: ByteArray?,
               callback: ICallback) {
        networkRequest.doPost(url, headers, body, callback)
    }

    private fun realRequest(method: String,
                            url: String,
                            headers: Map<String, String>?,
                            body: ByteArray?,
                            callback: ICallback) {
        // Checked before queuing, so a missing setup is reported right away instead of from a
        // worker thread.
        if (networkDepend == null) {
            callback.onFail(ERROR_NO_INIT, "networkDepend is null")
            return
        }

        // The current networkDepend is captured in the task, so changing it later does not affect
        // requests already queued.
        backgroundExecutor.execute(
            RealRequestTask(method, networkDepend!!, url, headers, body, callback))
    }

}
