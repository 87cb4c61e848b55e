/*
 * Relays WebView lifecycle, loading, progress, error and tagging callbacks to a WebMonitorDepend
 * created at runtime from a class. Each override passes its arguments unchanged to the same method
 * on the delegate and does nothing when no delegate exists. setDelegateClass has to run before
 * init and the WebView callbacks, because calls made earlier are dropped rather than queued.
 * hasDelegate lets callers check whether forwarding is active.
 */
package com.bytedance.ttgame.gamelive.framework.monitor

import android.app.Application
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.ttgame.gamelive.framework.depend.MonitorConfig
import com.bytedance.ttgame.gamelive.framework.depend.WebMonitorDepend

object MonitorWebWrapper : WebMonitorDepend {
    private const val TAG = "MonitorWebWrapper"

    /**
     * Null until setDelegateClass succeeds; a later successful call replaces it, and from then on
     * callbacks go only to the new instance.
     */
    private var delegate: WebMonitorDepend? = null

    fun setDelegateClass(clazz: Class<out WebMonitorDepend>?) {
        clazz?.let {
            try {
                // Uses the class's no-argument constructor. On failure the error is logged and the
                // previous delegate is kept; a null class changes nothing.
                delegate = it.newInstance()
            } catch (t: Throwable) {
                Log.w(TAG, "setAppendfail", t)
            }
        }
    }

    /**
     * False means every override below is a no-op.
     */
    fun hasDelegate() : Boolean {
        return delegate != null
    }

    override fun init(application: Application, monitorConfig: MonitorConfig) {
        delegate?.init(application, monitorConfig)
    }

    override fun onWebViewCreated(view: WebView?) {
        delegate?.onWebViewCreated(view)
    }

    override fun onUrlLoading(view: WebView?, url: String?) {
        delegate?.onUrlLoading(view, url)
    }

    override fun onPageResumed(view: WebView?) {
        delegate?.onPageResumed(view)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        delegate?.onPageFinished(view, url)
    }

    override fun onPagePaused(view: WebView?) {
        delegate?.onPagePaused(view)
    }

    override fun onPageStarted(view: WebView?, url: String?) {
        delegate?.onPageStarted(view, url)
    }

    override fun onWebViewDestroyed(view: WebView?) {
        delegate?.onWebViewDestroyed(view)
    }

    override fun onWebViewHidden(view: WebView?) {
        delegate?.onWebViewHidden(view)
    }

    override fun onUrlProgress(view: WebView?, newUrl: String?, progress: Int) {
        delegate?.onUrlProgress(view, newUrl, progress)
    }

    override fun onProgressChanged(view: WebView?, progress: Int) {
        delegate?.onProgressChanged(view, progress)
    }

    /**
     * This callback and the request-based error callbacks below are forwarded separately, so the
     * delegate receives whichever form the caller invokes.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedRequestError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        delegate?.onReceivedRequestError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, error: WebResourceResponse?) {
        delegate?.onReceivedHttpError(view, request, error)
    }

    /**
     * Forwards one key-value pair for the given WebView; a null webView or a null value is passed
     * through as is.
     */
    override fun putCategory(webView: WebView?, key: String, value: Any?) {
        delegate?.putCategory(webView, key, value)
    }

    override fun putExtra(webView: WebView?, key: String, value: Any?) {
        delegate?.putExtra(webView, key, value)
    }

    override fun onGoBack(webView: WebView?) {
        delegate?.onGoBack(webView)
    }

    override fun onReload(webView: WebView?) {
        delegate?.onReload(webView)
    }

    override fun onWebViewAttached(webView: WebView?) {
        delegate?.onWebViewAttached(webView)
    }
}
