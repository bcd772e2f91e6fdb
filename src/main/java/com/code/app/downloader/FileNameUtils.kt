/*
 * Turns names, URLs and byte counts into strings that suit the file system or the screen.
 * sanitizeFileName strips accents and reserved characters. generateUniqueFileName looks on disk
 * for a free "name(n).ext" path. guessFileName takes a name from a Content-Disposition header,
 * then from the URL path, then from a fixed fallback, and then corrects the extension from the
 * MIME type. The extension helpers return lower-cased results, and formatFileSize uses the largest
 * binary unit that still gives at least 1.
 */
package com.code.app.downloader

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Patterns
import android.webkit.MimeTypeMap
import header.ContentDispositionParser
import java.io.File
import logging.RxLogger
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

object FileNameUtils {
    fun sanitizeFileName(inputName: String): String {
        var accentsLessName = inputName
        if (!TextUtils.isEmpty(inputName)) {
            // NFD splits an accented letter into a base letter and a combining mark, so removing
            // the marks turns "é" into "e".
            val normalized = Normalizer.normalize(inputName, Normalizer.Form.NFD)
            accentsLessName = DiacriticsRegex.replace(normalized, "")
        }
        // Newlines are dropped and the ends trimmed, then each listed reserved character becomes a
        // space. Anything that is not a letter, mark, digit, punctuation, separator, format
        // character, surrogate or whitespace is then removed, so "a/b?c" gives "a b c".
        val cleanReservedChar = accentsLessName.replace("\n", "").trim()
            .replace("[|?*<\":>+\\[\\]/'#!]".toRegex(), " ").replace(
                "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]".toRegex(), "")
        return cleanReservedChar
    }

    fun generateUniqueFileName(fileToDuplicate: String): String {

        val file = File(fileToDuplicate)
        val extension = file.extension;
        val fileNameWithOutExt = file.nameWithoutExtension;
        val endIndex = fileNameWithOutExt.lastIndexOf(")");
        val startIndex = fileNameWithOutExt.lastIndexOf("(");
        var uniqueFileName: String
        // The last "(...)" group bumps the counter: "/d/clip(3).mp4" becomes "/d/clip(4).mp4" in
        // the same folder.
        if (startIndex >= 0 && startIndex < endIndex) {
            // Non-numeric contents map to Int.MAX_VALUE, which sends the name to the plain "(1)"
            // branch; a literal "(2147483647)" takes that branch too, so the +1 below never
            // overflows.
            val duplicateNumber = fileNameWithOutExt.substring(startIndex + 1, endIndex).toIntOrNull() ?: 2147483647
            if (duplicateNumber != Int.MAX_VALUE) {
                uniqueFileName = File(
                    file.parent!!,
                    "${fileNameWithOutExt.substring(0, startIndex)}(${duplicateNumber + 1}).$extension"
                ).absolutePath;
            } else {
                val ext = if (extension.isNotEmpty()) ".$extension" else ""
                // "(1)" goes before the dotted extension, so "/d/clip.mp4" becomes
                // "/d/clip(1).mp4".
                uniqueFileName = ext.takeIf { it.isNotEmpty() }?.let { fileToDuplicate.removeSuffix(it) + "(1)$it" } ?: "$fileToDuplicate(1)"
            }
        } else {
            val ext = if (extension.isNotEmpty()) ".$extension" else "";
            // With no extension the suffix is appended, so "/d/clip" becomes "/d/clip(1)".
            uniqueFileName = ext.takeIf { it.isNotEmpty() }?.let { fileToDuplicate.removeSuffix(it) + "(1)$it" } ?: "$fileToDuplicate(1)"
        }
        val uniqueFile = File(uniqueFileName);
        // When the candidate is taken, the method recurses on it, so "clip(1)" tries "clip(2)" and
        // so on until a path is free.
        if (uniqueFile.exists()) {
            val adjustedUniqueFile = File(fileToDuplicate);
            if (uniqueFile.absolutePath != adjustedUniqueFile.absolutePath) {
                uniqueFileName = generateUniqueFileName(uniqueFileName);
            } else {
                // When the candidate resolves to the input path itself, "(1)" is added once more
                // without another existence check.
                val extension = File(uniqueFileName).extension.let { if (it.isNotEmpty()) ".$it" else "" };
                uniqueFileName = extension.takeIf { it.isNotEmpty() }?.let { uniqueFileName.removeSuffix(it) + "(1)$it" } ?: "$uniqueFileName(1)"
            }
        }
        return uniqueFileName;
    }

    /**
     * Returns the lower-cased extension of [input] with a leading dot, or an empty string when there is none.
     */
    fun getDottedExtensionFromUrl(input: String): String? {
        var ext: String? = ""
        val urlPattern = Patterns.WEB_URL.matcher(input)
        // For input that matches as a URL, MimeTypeMap is tried first and the text after the last
        // dot is the fallback; any other input goes straight to getExtension.
        return if (urlPattern.matches()) {
            ext = MimeTypeMap.getFileExtensionFromUrl(input);
            if (ext.isNullOrEmpty()) {
                ext = getExtension(input);
            }
            if (ext.isNotEmpty()) ".$ext" else ext
        } else {
            ext = getExtension(input);
            if (ext.isNotEmpty()) ".$ext" else ext
        }.lowercase(Locale.ROOT)
    }

    fun getExtension(fileName: String): String {
        val extensionIndex = fileName.lastIndexOf('.');
        // Takes everything after the last dot, slashes and queries included, so "a.b/c" gives
        // "b/c"; with no dot the result is "".
        return if (extensionIndex >= 0) {
            fileName.substring(extensionIndex + 1);
        } else {
            "";
        }.lowercase(Locale.ROOT);
    }

    fun formatFileSize(size: Long): String {
        if (size < 0) {
            return "na";
        }
        val kibi = (1 shl 10).toFloat();
        val mebi = (1 shl 20).toFloat();
        val gibi = (1 shl 30).toFloat();
        // Binary units: 1536 gives "1.5 KB", 1048576 gives "1.0 MB" and 1023 gives "1023 B"; a
        // negative size gives "na".
        return when {
            (size / gibi) >= 1.0F -> {
                String.format(Locale.US, "%.1f GB", size / gibi);
            }

            (size / mebi) >= 1.0F -> {
                String.format(Locale.US, "%.1f MB", size / mebi);
            }

            (size / kibi) >= 1.0F -> {
                String.format(Locale.US, "%.1f KB", size / kibi);
            }

            else -> {
                String.format(Locale.US, "%d B", (size));
            }
        }

    }

    fun getDeviceInfo(context: Context): String {
        // Fills the version template with the OS release, the device model and the build display
        // string, in that order.
        return context.getString(
            R.string.template_current_version,
            Build.VERSION.RELEASE,
            Build.MODEL,
            Build.DISPLAY
        )
    }

    fun guessFileName(url: String, contentDisposition: String?, mimeType: String?): String {
        var fileName = ""
        var ext = ""

        // Attempt to extract filename from content disposition
        if (contentDisposition != null) {
            // Matches a quoted or unquoted filename after "attachment;"; group 1 holds an optional
            // opening quote, and the backreference needs the same closing quote. Other header
            // forms go to ContentDispositionParser.
            val p = Pattern.compile(
                "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*",
                Pattern.CASE_INSENSITIVE
            )
            val matcher = p.matcher(contentDisposition)
            fileName = try {
                if (matcher.find()) {
                    matcher.group(2)?.replace("\"", "")?.trim();
                } else {
                    ContentDispositionParser.parse(contentDisposition).fileName;
                }
            } catch (ignored: Throwable) {
                RxLogger.logError(ignored);
                null
            } ?: "";

            // Keep only the part after the last slash
            if (fileName.isNotEmpty()) {
                val index = fileName.lastIndexOf('/') + 1
                if (index > 0) {
                    fileName = fileName.substring(index)
                }
                // A header name that has an extension is returned as it is, skipping the MIME
                // checks. A header name without one skips the URL step and goes on to the
                // extension logic.
                if (File(fileName).extension.isNotEmpty()) return fileName;
            }
        }

        // If still empty then find from url
        if (fileName.isEmpty()) {
            var decodedUrl = Uri.decode(url)
            if (decodedUrl != null) {
                var queryIndex = decodedUrl.indexOf('?')
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex)
                }
                if (!decodedUrl.endsWith("/")) {
                    val index = decodedUrl.lastIndexOf('/') + 1
                    if (index > 0) {
                        fileName = decodedUrl.substring(index)
                    }
                }
            }
        }

        // If filename is still empty
        if (fileName.isEmpty()) {
            fileName = "downloadfile"
        }

        // Add file extension from mime type if filename misses it, else reattach original extension
        var extensionIndex = fileName.lastIndexOf('.')
        // With no dot, the extension comes from the MIME type. If it has none, the defaults are
        // .html for text/html, .txt for other text, .mp4 for video and .bin for anything else, so
        // "report" with no MIME type becomes "report.bin".
        if (extensionIndex < 0) {
            if (mimeType != null) {
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                if (extension != null) ext = extension;
                if (ext.isNotEmpty()) ext = ".$ext";
            }

            if (ext.isEmpty()) {
                ext = when {
                    mimeType != null && mimeType.lowercase(Locale.ROOT)
                        .startsWith("text/") -> {
                        if (mimeType.equals("text/html", ignoreCase = true)) {
                            ".html"
                        } else {
                            ".txt"
                        }
                    }

                    mimeType != null && mimeType.lowercase(Locale.ROOT)
                        .startsWith("video") -> {
                        ".mp4"
                    }

                    else -> {
                        ".bin"
                    }
                }
            }
        } else if (mimeType != null && mimeType.isNotEmpty() && !mimeType.contains("application/")) {
            // For a non-application MIME type, the extension is replaced only if it maps to a
            // different known MIME type. "a.txt" served as image/png becomes "a.png" when
            // MimeTypeMap knows both; an unknown or matching extension stays as it is.
            val filenameExtension = fileName.lastIndexOf('.')
            val mmt = MimeTypeMap.getSingleton()
            val filenameMimeType = mmt.getMimeTypeFromExtension(
                fileName.substring(filenameExtension + 1)
            )

            if (filenameMimeType != null && !filenameMimeType.equals(
                    mimeType,
                    ignoreCase = true
                )
            ) {
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                if (extension != null) ext = extension;
                if (ext.isNotEmpty()) ext = ".$ext";
            }

            if (ext.isEmpty()) {
                ext = fileName.substring(extensionIndex)
            }
            fileName = fileName.substring(0, extensionIndex)
        } else {
            // Without a MIME type, or with an application one, the original extension is kept; a
            // trailing dot alone gives ext ".", so "file." stays "file.".
            ext = fileName.substring(fileName.lastIndexOf('.') + 1)
            if (ext.isNotEmpty()) ext = ".$ext";

            if (ext.isEmpty()) {
                ext = fileName.substring(extensionIndex)
            }
            fileName = fileName.substring(0, extensionIndex)
        }

        return "$fileName$ext"
    }

    /**
     * Compiled once with the object and reused by every sanitizeFileName call.
     */
    private val DiacriticsRegex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
}

/** The device User-Agent, as the HLS playlist reader calls it. */
fun getDeviceInfo(context: Context): String = FileNameUtils.getDeviceInfo(context)
