/*
 * Gathers string and path helpers for downloads. They clean a name for use as a file name, locate
 * the download folder, extract lowercase extensions, and turn byte counts into short readable
 * sizes.
 */
package app.promotion

import android.os.Environment
import android.text.TextUtils
import android.util.Patterns
import android.webkit.MimeTypeMap
import java.io.File
import java.text.DecimalFormat
import java.text.Normalizer
import java.util.Locale

object FileUtils {

    /**
     * Example: "Café: a/b\n" loses its accent and the newline, then the colon and slash, giving
     * "Cafe ab". Runs of whitespace collapse to one space, and an empty input gives an empty
     * string.
     */
    fun sanitizeFileName(inputName: String): String {
        // Strip diacritics, then drop line breaks
        var name = (if (!inputName.isNullOrEmpty()) {
            Normalizer.normalize(inputName, Normalizer.Form.NFD)
                .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        } else {
            ""
        }).replace("\n", "").trim()
        // Remove characters that are not allowed in file names
        name = name.replace("[\\\\|?*<\":>+\\[\\]/'#!]".toRegex(), "")
        // Keep only letters, digits, punctuation, separators and symbols
        name =
            name.replace("[^\\p{L}\\p{N}\\p{P}\\p{Z}\\p{Sm}\\p{Sc}\\p{Sk}\\p{Pi}\\p{Pf}\\p{Pc}\\p{Mc}]".toRegex(), "")
        return name.replace("\\s+".toRegex(), " ").trim()
    }

    fun getDownloadDirectory(): File {
        var downloadDir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
        // Falls back to the external storage root when the Downloads folder does not exist; the
        // folder is not created.
        if (!downloadDir.exists()) {
            downloadDir = Environment.getExternalStorageDirectory()
        }
        return downloadDir
    }

    fun formatProgress(progress: Long, total: Long): String {
        // A total of zero or less yields an empty string; for example, 512 and 2048 give "512 B /
        // 2 KB".
        return if (total <= 0) "" else String.format(
            Locale.US, "%s / %s",
            formatFileSize(progress), formatFileSize(total)
        )
    }

    fun getUrlExtension(url: String, withDot: Boolean): String? {
        var ext: String = if (Patterns.WEB_URL.matcher(url).matches()) {
            val type = MimeTypeMap.getFileExtensionFromUrl(url)
            if (TextUtils.isEmpty(type)) {
                getFileExtension(url)
            } else {
                type
            }
        } else {
            getFileExtension(url)
        }
        // The dot is added only to a non-empty extension, so a name with none returns "" in both
        // modes.
        if (withDot && ext.isNotEmpty()) {
            ext = ".$ext"
        }
        return ext.lowercase()
    }

    fun getFileExtension(path: String): String {
        // Only the last dot counts: "archive.tar.gz" gives "gz", and a path with no dot gives an
        // empty string.
        val i = path.lastIndexOf('.')
        val extension = if (i >= 0) path.substring(i + 1) else ""
        return extension.lowercase()
    }

    fun formatFileSize(size: Long): String {
        if (size < 0) {
            return "na"
        }

        // Units step by 1024, and MB and KB values are truncated rather than rounded: 1536 bytes
        // gives "1 KB" and 1048576 gives "1 MB". Gigabytes keep two decimals, as in "1.50 GB".
        var sizeFloat = size.toFloat()
        var sizeInKb = sizeFloat / 1024f
        var sizeInMb = sizeInKb / 1024f
        val sizeInGb = sizeInMb / 1024f

        if (sizeInGb >= 1) {
            return String.format(Locale.US, "%.2f GB", sizeInGb)
        }
        if (sizeInMb >= 1) {
            return String.format(Locale.US, "%d MB", sizeInMb.toInt())
        }
        if (sizeInKb >= 1) {
            return String.format(Locale.US, "%d KB", sizeInKb.toInt())
        }
        return String.format(Locale.US, "%d B", size)
    }

    val sizeFormat = DecimalFormat(".##")

}
