package gsdk.impl.webview.isolate

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient that hands each finished page load to its listener.
 */
open class DelegatingWebViewClient : WebViewClient() {
    var listener: PageEventListener? = null

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        listener?.onPageLoad(view, url)
    }
}
