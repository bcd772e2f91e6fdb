/*
 * Asks Android's media scanner to index one file, with no completion callback.
 */
package scanner

import android.content.Context
import android.media.MediaScannerConnection

object FileScanner {
    @JvmStatic
    fun scanFile(context: Context, path: String) = MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
}
