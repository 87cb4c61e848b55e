/*
 * Data class pairing a numeric error code with its message text.
 */
package gsdk.impl.webview.isolate

data class ErrorResponse(val code: Int, val message: String)
