/*
 * Receives the WebView and its URL, either of which may be null.
 */
package gsdk.impl.webview.isolate

import android.webkit.WebView

/**
 * 页面加载结束的监听接口
 */
interface PageCallback {
    fun onPageFinished(view: WebView?, url: String?)
}
