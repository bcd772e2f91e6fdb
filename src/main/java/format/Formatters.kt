/*
 * Static pass-throughs to FileUtils for size and progress text; nothing is formatted here.
 */
package format

import app.promotion.FileUtils

object Formatters {
    @JvmStatic
    fun formatSize(bytes: Long): String = FileUtils.formatFileSize(bytes)

    @JvmStatic
    fun formatProgress(progress: Long, total: Long): String = FileUtils.formatProgress(progress, total)
}
