/*
 * Serves HTTP GET and POST as the INetworkMainService binder stub by running them on the
 * HttpClient singleton and relaying each result to the IPC callback. The companion init handles
 * the other side: it fetches an INetworkMainService from IpcServiceManager, wraps it in
 * IpcNetworkRequest and installs that as HttpClient's networkRequest. So init must run before
 * HttpClient requests are meant to go over IPC.
 */
package com.bytedance.ttgame.gamelive.player.webview.network

import android.content.Context

import com.bytedance.ttgame.gamelive.framework.network.HttpClient
import com.bytedance.ttgame.gamelive.framework.network.HttpResponse
import com.bytedance.ttgame.gamelive.framework.network.ICallback
import com.bytedance.ttgame.gamelive.player.webview.ipc.IpcServiceManager

class NetworkMainService : INetworkMainService.Stub() {

    companion object {

        // Sends HttpClient requests through the INetworkMainService obtained over IPC.
        fun init(context: Context) {
            val app = context.applicationContext
            val service = IpcServiceManager.getService(app, INetworkMainService::class.java)
            // This assignment replaces any networkRequest set earlier, so calling init again
            // installs a fresh wrapper.
            HttpClient.getInstance()
                .networkRequest = IpcNetworkRequest(service)
        }
    }

    override fun doGet(
        url: String?,
        headers: MutableMap<Any?, Any?>?,
        callback: IPCNetworkCallback?
    ) {
        // A null URL makes the call a no-op: no request starts and the callback is never invoked.
        url?.let {
            HttpClient.getInstance()
                .doGet(it, headers as? Map<String, String>, object : ICallback {
                    override fun onSuccess(response: HttpResponse) {
                        // If the callback is null, both the response and any failure are dropped
                        // silently.
                        callback?.onSuccess(response)
                    }

                    override fun onFail(code: Int, message: String) {
                        callback?.onFail(code, message)
                    }
                })
        }
    }

    override fun doPost(
        url: String?,
        headers: MutableMap<Any?, Any?>?,
        body: ByteArray?,
        callback: IPCNetworkCallback?
    ) {
        // As in doGet, a null URL does nothing. The body is passed on as given, null included.
        url?.let {
            HttpClient.getInstance()
                .doPost(it, headers as? Map<String, String>, body, object : ICallback {
                    override fun onSuccess(response: HttpResponse) {
                        callback?.onSuccess(response)
                    }

                    override fun onFail(code: Int, message: String) {
                        callback?.onFail(code, message)
                    }
                })
        }
    }
}
