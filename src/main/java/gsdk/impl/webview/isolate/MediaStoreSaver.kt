/*
 * Copies a local file into the shared MediaStore image or video collection on the primary external
 * volume and returns the new entry's filesystem path. insertMediaRecord creates the row and
 * returns the resolver, values and uri together. saveMediaFileToPublic streams the source bytes
 * into that uri, clears the pending flag through markMediaFileReady, and then looks up the path
 * with getRealPathFromUri. A failed copy deletes the new row and returns null. A failed insert
 * skips the copy and also yields null.
 */
package gsdk.impl.webview.isolate

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.bytedance.ttgame.module.webview.api.WebViewService
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

fun saveMediaFileToPublic(
        context: Context,
        srcFile: File,
        mimeType: MimeType,
        displayName: String,
        isMediaFileReady: Boolean
): String? {
    var publicUrlString: String? = null
    val mediaResult = insertMediaRecord(displayName, mimeType, isMediaFileReady, context)
    WebViewService.getInstance().webviewLogPrint("gsdk_webview_service", "saveMediaFileToPublic url:${mediaResult.uri}", 1)
    // The uri is null when the insert failed, and then nothing is written and null is returned.
    mediaResult.uri?.let { publicUrl ->
        mediaResult.contentResolver.openFileDescriptor(publicUrl, "w", null).use { pfd ->
            var fis: FileInputStream? = null
            var fos: FileOutputStream? = null
            try {
                fis = FileInputStream(srcFile)
                // Copies in 2048-byte chunks until read returns -1. A 5000-byte file is written as
                // 2048, 2048 and then 904 bytes.
                val data = ByteArray(2048)
                fos = FileOutputStream(pfd!!.getFileDescriptor())
                var count: Int
                while (fis.read(data).also { count = it } != -1) {
                    fos.write(data, 0, count)
                }
                fos.flush()
                fos.close()
                fis.close()
            } catch (ex: Exception) {
                WebViewService.getInstance().webviewLogPrint("gsdk_webview_service", "save file failed: $ex", 4)
                // Deletes the just-inserted row so a partly written entry is not left in the
                // collection.
                mediaResult.contentResolver.delete(publicUrl, null, null)
                return null
            } finally {
                try {
                    fos?.close()
                } catch (ex: Exception) {
                }
                try {
                    fis?.close()
                } catch (ex: Exception) {
                }
            }
        }
        // Reuses the insert's ContentValues object; markMediaFileReady clears it before the
        // update.
        markMediaFileReady(mediaResult.contentValues, mediaResult.contentResolver, publicUrl);
        publicUrlString = getRealPathFromUri(publicUrl, mediaResult.contentResolver)
        WebViewService.getInstance().webviewLogPrint("gsdk_webview_service", "saveMediaFileToPublic file:$publicUrlString", 2)
    }

    return publicUrlString
}

private fun markMediaFileReady(values: ContentValues, contentResolver: ContentResolver, publicUrl: Uri) {
    // Clearing drops the display name and MIME type, so the update changes only IS_PENDING.
    values.clear()
    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
    contentResolver.update(publicUrl, values, null, null)
}

fun insertMediaRecord(
        displayName: String,
        mimeType: MimeType,
        isMediaFileReady: Boolean,
        context: Context
): AddMediaResult {
    val values = ContentValues()
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType.value)
    // When isMediaFileReady is true, the row is created with IS_PENDING 1, and
    // saveMediaFileToPublic sets it back to 0 after the copy.
    values.put(MediaStore.MediaColumns.IS_PENDING, if (isMediaFileReady) 1 else 0)
    val resolver: ContentResolver = context.getContentResolver()
    // The when covers both MimeType constants, so no else branch is needed. The only difference
    // between them is the target collection.
    return when (mimeType) {
        MimeType.MIME_TYPE_IMAGE -> {
            AddMediaResult(
                    contentResolver = resolver,
                    contentValues = values,
                    uri = resolver.insert(
                            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                            values
                    )
            )
        }
        MimeType.MIME_TYPE_VIDEO -> {
            AddMediaResult(
                    contentResolver = resolver,
                    contentValues = values,
                    uri = resolver.insert(
                            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                            values
                    )
            )
        }
    }
}

/**
 * Queries the DATA column for the uri and returns null only when the query itself returns no
 * cursor. Otherwise it reads the first row and closes the cursor before returning the value.
 */
fun getRealPathFromUri(selectedVideoUri: Uri, contentResolver: ContentResolver): String? {
    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
    val cursor: Cursor? = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null)
    return cursor?.let {
        it.moveToFirst()
        val columnIndex = it.getColumnIndex(filePathColumn[0])
        val filePath = it.getString(columnIndex)
        it.close()
        filePath
    }
}
