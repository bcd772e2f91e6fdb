package formatting

import app.promotion.FileUtils

/** Byte counts as text ("1 MB"), as FileUtils formats them. */
object SizeFormatter {
    @JvmStatic
    fun formatSize(size: Long): String = FileUtils.formatFileSize(size)
}
