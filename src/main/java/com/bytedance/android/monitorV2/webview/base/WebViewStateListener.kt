/*
 * Callbacks for page start, loading progress and page end.
 */
package com.bytedance.android.monitorV2.webview.base

interface WebViewStateListener {
    fun onPageStart();
    fun onProgressChanged(progress: Int);
    fun onPageEnd();
}
