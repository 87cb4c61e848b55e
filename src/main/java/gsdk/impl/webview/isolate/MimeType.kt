/*
 * Media kinds that insertMediaRecord accepts, each carrying a wildcard MIME string stored as the
 * row's MIME type.
 */
package gsdk.impl.webview.isolate

enum class MimeType(val value: String) {
    MIME_TYPE_IMAGE("image/*"),
    MIME_TYPE_VIDEO("video/*")
}
