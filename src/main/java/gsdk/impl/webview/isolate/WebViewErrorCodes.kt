/*
 * Result codes: zero for success and two negative error values.
 */
package gsdk.impl.webview.isolate

object WebViewErrorCodes {
    const val SUCCESS = 0
    const val ERROR_FIRST = -140001
    const val ERROR_SECOND = -140002
}
