/*
 * Groups a content resolver, content values and the possibly null URI of an added media entry.
 */
package gsdk.impl.webview.isolate

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri

data class AddMediaResult(
    val contentResolver: ContentResolver,
    val contentValues: ContentValues,
    val uri: Uri?
)
