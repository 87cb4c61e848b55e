package com.bytedance.ttgame.module.webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import gsdk.impl.webview.isolate.FileChooserPresenter
import gsdk.impl.webview.isolate.PageEventListener

/**
 * Chrome client of the web page: reports load progress to the page listener and hands file
 * uploads to the file chooser presenter.
 */
class GChromeClient : WebChromeClient() {
    var chooseFilePresenter: FileChooserPresenter? = null
        private set
    private var chromeListener: PageEventListener? = null

    fun setChooseFilePresenter(presenter: FileChooserPresenter?) {
        chooseFilePresenter = presenter
    }

    fun setChromeListener(listener: PageEventListener?) {
        chromeListener = listener
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        chromeListener?.onProgress(newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val presenter = chooseFilePresenter ?: return false
        val acceptType = fileChooserParams?.acceptTypes?.joinToString(",") ?: ""
        val capture = if (fileChooserParams?.isCaptureEnabled == true) "camera" else ""
        presenter.onShowFileChooser(filePathCallback, acceptType, capture)
        return true
    }
}
