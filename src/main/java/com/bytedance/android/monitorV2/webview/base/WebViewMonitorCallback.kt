/*
 * Declares the hooks a WebView monitor receives: page lifecycle steps keyed by a virtual aid
 * string; resource, fetch, JS, navigation, HTTP and error events; URL and status changes; bridge
 * calls; custom and JSON events; and host visibility changes. Every member is abstract, so an
 * implementation must supply each one.
 */
package com.bytedance.android.monitorV2.webview.base

import android.webkit.RenderProcessGoneDetail
import com.bytedance.android.monitorV2.event.BaseInfo
import com.bytedance.android.monitorV2.event.CustomInfo
import com.bytedance.android.monitorV2.event.ErrorEvent
import com.bytedance.android.monitorV2.event.FallBackInfo
import com.bytedance.android.monitorV2.event.FetchError
import com.bytedance.android.monitorV2.event.HttpEvent
import com.bytedance.android.monitorV2.entity.ContainerError
import org.json.JSONObject

interface WebViewMonitorCallback {
    fun onPageStarted(virtualAid: String, url: String);
    fun onResourceEvent(customInfo: CustomInfo);
    fun onFetchEvent(fetchError: FetchError);
    fun onJsEvent(fallBackInfo: FallBackInfo);
    fun onNavigation(baseInfo: BaseInfo, containerError: ContainerError);
    fun onErrorEvent(errorEvent: ErrorEvent);
    fun onHttpEvent(httpEvent: HttpEvent);

    /**
     * onPageStarted and onPageFinished both take virtualAid, so an implementation can pair a start
     * with its finish by that value.
     */
    fun onPageFinished(virtualAid: String);
    fun onResourceLoaded(
        virtualAid: String,
        success: Boolean,
        code: Int,
        url: String,
        type: Int
    );
    fun onLoadUrl(url: String);
    fun onUrlChanged(previousUrl: String);
    fun onUrlStatus(url: String, status: Int);
    fun onPageDestroyed();
    /**
     * The detail parameter is nullable, so implementations must handle calls made without it.
     */
    fun onRenderProcessGone(detail: RenderProcessGoneDetail?);
    fun onJsBridgeCall(type: String);
    fun onCustomEvent(service: String, category: String, metric: String, type: String?);
    fun onJsonEvent(service: String, extra: JSONObject)
    fun onStatusCode(statusCode: Int)

    fun onResume()
    fun onPause()
    fun onShow()
    fun onHide()
}
