package gsdk.impl.webview.isolate

import android.webkit.WebView

/**
 * Told of page loads (by DelegatingWebViewClient) and load progress (by the chrome client).
 */
interface PageEventListener {
    fun onPageLoad(view: WebView?, url: String?)

    fun onProgress(newProgress: Int)
}
