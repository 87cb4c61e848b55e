/*
 * Static helpers in a companion object. The two storage getters read StatFs for the data
 * directory, multiply block size by a block count to get bytes, and pass the result to formatSize.
 * removeQueryParam deletes one key's parameters from a URL held in a StringBuilder, using the
 * values parsed from a matching Uri.
 */
package gsdk.impl.webview.isolate

import android.net.Uri
import android.os.Environment
import android.os.StatFs
import java.io.File
import java.util.Locale

class WebViewUtils {
    companion object {

        /**
         * Total size of the data partition, formatted for display.
         */
        fun getTotalStorageSize(): String? {
            val path: File = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            // Widening to Long before multiplying prevents Int overflow. For example, 4096-byte
            // blocks times 30,000,000 blocks is 122,880,000,000 bytes, far beyond the Int range.
            val blockSize: Long = stat.blockSize.toLong()
            val totalBlocks: Long = stat.blockCount.toLong()
            return formatSize(blockSize * totalBlocks)
        }

        /**
         * Available size of the data partition, formatted for display.
         */
        fun getAvailableStorageSize(): String? {
            val path: File = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize: Long = stat.blockSize.toLong()
            // availableBlocks counts the blocks usable by the app, which may be fewer than the
            // free blocks.
            val availableBlocks: Long = stat.availableBlocks.toLong()
            return formatSize(blockSize * availableBlocks)
        }

        /**
         * Formats a byte count as B, KB, MB or GB.
         */
        private fun formatSize(size: Long): String? {
            val kb = 1024.toLong()
            val mb = (kb * 1024)
            val gb = (mb * 1024)
            // Sizes are divided by 1024 at each step. 512 gives "512B", 1536 gives "1.50KB", and
            // 3,221,225,472 gives "3.00GB". Locale.US keeps the decimal separator a dot on every
            // device.
            return if (size < kb) {
                size.toString() + "B"
            } else if (size < mb) {
                String.format(Locale.US, "%.2fKB", size.toDouble() / kb)
            } else if (size < gb) {
                String.format(Locale.US, "%.2fMB", size.toDouble() / mb)
            } else {
                String.format(Locale.US, "%.2fGB", size.toDouble() / gb)
            }
        }

        /**
         * Removes every "queryKey=value&" occurrence of the uri's values for queryKey from url.
         */
        fun removeQueryParam(uri: Uri, url: StringBuilder, queryKey: String): StringBuilder {
            var result = url
            // getQueryParameters yields every value for the key, so a key repeated with different
            // values is handled one value at a time.
            for (value in uri.getQueryParameters(queryKey)) {
                // Only pairs followed by '&' match, so a pair at the very end of the URL is left
                // in place.
                val queryParamToRemove = "$queryKey=$value&"
                val start = result.indexOf(queryParamToRemove)
                // A match at index 0 is not removed; only matches further into the string are.
                if (start > 0) {
                    result = result.removeRange(start, start + queryParamToRemove.length) as StringBuilder
                }
            }
            return result
        }
    }

}
