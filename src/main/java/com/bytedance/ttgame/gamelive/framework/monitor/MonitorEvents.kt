/*
 * Tags monitoring events with a shared result scheme and passes them to SDKEventReporter. Each
 * public helper picks a ResultCode and, for errors, a caller-supplied code and message, then calls
 * the private report method. That method writes the fields into the caller's JSONObject before
 * sending it. Because the object is changed in place, reusing one extra across calls carries
 * earlier keys forward.
 */
package com.bytedance.ttgame.gamelive.framework.monitor

import org.json.JSONObject

/**
 * 监控封装
 */
class MonitorEvents {
    companion object {

        private const val CODE_KEY = "code"
        private const val MESSAGE_KEY = "message"
        private const val EXTRA_CODE_KEY = "extra_code"
        private const val EXTRA_MESSAGE_KEY = "extra_message"

        //网页打开url
        private const val URL_KEY = "url"

        //用于区分不同业务成功，失败的点.
        enum class ResultCode(val code: String) {
            //通用结果：成功
            SUCCESS("0"),
            //通用结果：网络错误
            NETWORK_ERROR("10000"),
            //通用结果：后端服务的结果：失败
            SERVICE_ERROR("10001"),
            // webview 加载 URL 失败
            LOAD_URL_ERROR("10002"),
            ;
        }

        /**
         * For example, NETWORK_ERROR with extraCode "500" adds code "10000", message
         * "NETWORK_ERROR" and extra_code "500" to extra, overwriting any keys the caller had
         * already set under these names.
         */
        private fun report(
                eventName: String,
                resultCode: ResultCode,
                extraCode: String?,
                extraMessage: String?,
                extra: JSONObject
        ) {
            // code
            extra.put(CODE_KEY, resultCode.code)
            // message
            extra.put(MESSAGE_KEY, resultCode.name)
            // extraCode
            extra.put(EXTRA_CODE_KEY, extraCode)
            // extraMessage
            extra.put(EXTRA_MESSAGE_KEY, extraMessage)

            SDKEventReporter.report(eventName, extra , null , null)
        }


        /**
         * 上报通用成功事件
         */
        fun reportSuccess(eventName: String, extra: JSONObject = JSONObject()) {
            report(eventName, ResultCode.SUCCESS, null, null, extra)
        }

        /**
         * 上报网络错误事件
         */
        fun reportNetworkError(
                eventName: String,
                code: String,
                message: String,
                extra: JSONObject = JSONObject()
        ) {
            report(eventName, ResultCode.NETWORK_ERROR, code, message, extra)
        }


        /**
         * 上报服务错误事件
         */
        fun reportServiceError(
                eventName: String,
                code: String,
                message: String,
                extra: JSONObject = JSONObject()
        ) {
            report(eventName, ResultCode.SERVICE_ERROR, code, message, extra)
        }

        fun reportLoadUrlError(
                eventName: String,
                url: String,
                extra: JSONObject = JSONObject()

        ) {
            // The url key is added before report runs, so it travels in the same object as the
            // code fields.
            extra.put(URL_KEY, url)
            report(eventName, ResultCode.LOAD_URL_ERROR, null, null, extra)
        }
    }
}
