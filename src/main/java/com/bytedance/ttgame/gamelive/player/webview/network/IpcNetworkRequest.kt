/*
 * Forwards GET and POST requests to an INetworkMainService across a binder interface and relays
 * the outcome to an ICallback. Each method first handles a missing service, then passes an
 * IPCNetworkCallback.Stub whose success and failure callbacks forward to the caller's callback.
 */
package com.bytedance.ttgame.gamelive.player.webview.network

import com.bytedance.ttgame.gamelive.framework.network.BaseHttpClient
import com.bytedance.ttgame.gamelive.framework.network.HttpResponse
import com.bytedance.ttgame.gamelive.framework.network.ICallback

internal class IpcNetworkRequest(private val mainService: INetworkMainService?) : BaseHttpClient.INetworkRequest {
    override fun doGet(url: String, headers: Map<String, String>?, callback: ICallback) {
        // A null service fails at once with code -6, and no IPC call is made.
        if (mainService == null) {
            callback.onFail(-6, "doGet: INetworkMainService is null")
            return
        }

        mainService.doGet(url, headers, object : IPCNetworkCallback.Stub() {
            override fun onSuccess(httpResponse: HttpResponse?) {
                // The response from the other side is nullable, and a null one is reported as
                // failure code -5 rather than as success.
                if (httpResponse != null) {
                    callback.onSuccess(httpResponse)
                } else {
                    callback.onFail(-5, "doGet: httpResponse is null when ipc")
                }
            }

            override fun onFail(errorCode: Int, errorMessage: String?) {
                // A null message from the other side is passed on as an empty string.
                callback.onFail(errorCode, errorMessage ?: "")
            }
        })
    }

    override fun doPost(url: String, headers: Map<String, String>?, body: ByteArray?, callback: ICallback) {
        if (mainService == null) {
            callback.onFail(-6, "doPost: INetworkMainService is null")
            return
        }

        // This follows the same flow as doGet, with the optional body sent along.
        mainService.doPost(url, headers, body, object : IPCNetworkCallback.Stub() {
            override fun onSuccess(httpResponse: HttpResponse?) {
                if (httpResponse != null) {
                    callback.onSuccess(httpResponse)
                } else {
                    callback.onFail(-5, "doPost: httpResponse is null when ipc")
                }
            }

            override fun onFail(errorCode: Int, errorMessage: String?) {
                callback.onFail(errorCode, errorMessage ?: "")
            }
        })
    }
}
