/*
 * Turns a content, document or file Uri into a filesystem path, picking a strategy by API level.
 * On API 29 and up, content is copied into a new temp file and that copy's path is returned. On
 * API 19 to 28, document Uris from the media and downloads providers, and other content Uris, are
 * resolved through the provider's data column. Below API 19, only the plain data-column query is
 * used. Every failure comes back as null instead of an exception.
 */
package com.bytedance.ttgame.module.rn.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import kotlin.random.Random

@SuppressLint("ObsoleteSdkInt")
object FilePathUtil {

    //入口
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        // Example: a content Uri on API 30 goes to the copy strategy, while the same Uri on API 26
        // is resolved through the provider's data column.
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> getRealPathFromUriAboveApi29(context, uri)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> getRealPathFromUriAboveApi19(context, uri)
            else -> getRealPathFromUriBelowAPI19(context, uri)
        }
    }

    //API19以下使用
    private fun getRealPathFromUriBelowAPI19(context: Context, uri: Uri): String? {
        return getDataColumn(context, uri, null, null)
    }

    //API19以上使用
    @SuppressLint("NewApi")
    private fun getRealPathFromUriAboveApi19(context: Context, uri: Uri): String? {
        var filePath: String? = null
        when {
            // Document Uris are checked first because they also use the content scheme; checking
            // the scheme first would send them to the generic query.
            DocumentsContract.isDocumentUri(context, uri) -> {// 如果是 document 类型的 uri, 则通过 document id 来进行处理
                val docId = DocumentsContract.getDocumentId(uri)
                when {
                    isMediaDocument(uri) -> {
                        // A media docId has the form type, then a colon, then the row id; the part
                        // before the colon chooses the table and the part after becomes the _ID
                        // argument.
                        val split = docId.split(":".toRegex()).toTypedArray()
                        val id = split[1]// 使用 ':' 分割
                        val selection = MediaStore.Images.Media._ID + "=?"
                        val selectionArgs = arrayOf(id)
                        // The lookup goes to the table named by the docId prefix.
                        val contentUri = when (split[0]) {
                            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        }
                        filePath = getDataColumn(context, contentUri, selection, selectionArgs)
                    }

                    isDownloadsDocument(uri) -> {
                        val contentUri = Uri.parse("content://downloads/public_downloads")
                        // A non-numeric docId skips the query, so filePath stays null.
                        docId.toLongOrNull()?.let {
                            filePath = getDataColumn(context, ContentUris.withAppendedId(contentUri, it), null, null)
                        }
                    }
                }
            }

            "content".equals(uri.scheme, ignoreCase = true) -> // 如果是 content 类型的 Uri
                filePath = getDataColumn(context, uri, null, null)

            "file" == uri.scheme -> // 如果是 file 类型的 Uri,直接获取图片对应的路径
                filePath = uri.path
        }
        return filePath
    }

    @SuppressLint("Range")
    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = MediaStore.Files.FileColumns.DATA
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            // A null cursor or an empty result falls through to null.
            if (cursor?.moveToFirst() == true) {
                // If the provider has no data column, this throws; the catch below turns that into
                // null.
                val columnIndex = cursor.getColumnIndexOrThrow(projection[0])
                return cursor.getString(columnIndex)
            }
        } catch (e: Exception) {
            // 查询失败时返回 null
        } finally {
            // Runs on every path, including the early return above, so the cursor is always
            // closed.
            cursor?.close()
        }
        return null
    }

    // MediaProvider
    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    // DownloadsProvider
    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    //API29以上使用
    @SuppressLint("NewApi")
    private fun getRealPathFromUriAboveApi29(context: Context, uri: Uri): String? {
        var file: File? = null
        // A file Uri's path is returned as it is, with no check that the file exists.
        if ("file" == uri.scheme) {
            file = uri.path?.let { File(it) }
        } else if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            try {
                // The suffix is resolved before the stream is opened; if it is unknown, the temp
                // file gets ".jpg".
                val suffix = getSuffix(context, uri)
                context.contentResolver.openInputStream(uri).use { inputStream ->
                    if (inputStream == null) {
                        return null
                    }
                    // Timestamp digits followed by a random number from 0 to 9998, for example 42
                    // appended gives "…42". createTempFile adds its own random part and the suffix
                    // as well.
                    val fileName = System.currentTimeMillis().toString() + "" + Random.nextInt(9999)
                    // If getExternalFilesDir returns null, createTempFile falls back to the system
                    // temp directory.
                    val tempFile = File.createTempFile(
                        fileName, if (suffix.isNullOrEmpty()) ".jpg" else ".$suffix",
                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    )
                    FileOutputStream(tempFile).use { outputStream ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // FileUtils.copy exists only from API 29, hence the version guard.
                            FileUtils.copy(inputStream, outputStream)
                        }
                        file = tempFile
                    }
                }
            } catch (e: Exception) {
                return null
            }
        }
        // Null for a Uri whose scheme is neither file nor content.
        return file?.absolutePath
    }

    //获取文件扩展名
    fun getSuffix(context: Context?, uri: Uri?): String? {
        // Maps the MIME type to an extension; a null or unknown type gives null.
        val mime = MimeTypeMap.getSingleton()
        val mimeType: String? = getMimeType(context,uri);
        return mime.getExtensionFromMimeType(mimeType)
    }

    //获取文件MimeType
    fun getMimeType(context: Context?, uri: Uri?): String? {
        // With no Uri, the image wildcard type is reported.
        if (uri == null) {
            return "image/*"
        }
        return if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            // For content Uris, the type comes from the resolver; it is null when context is null
            // or the provider reports none.
            context?.contentResolver?.getType(uri)
        } else {
            // Not a content Uri: derive the type from the extension
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())

            // The extension is lowercased before lookup, so "PNG" and "png" resolve the same way.
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase())
        }
    }
}
