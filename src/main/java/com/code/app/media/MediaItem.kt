package com.code.app.media

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

enum class MediaType { IMAGE, VIDEO, AUDIO, OTHER }

/**
 * A downloaded file as the viewer shows it (= media.MediaFile, app.media.MediaItem): its address,
 * its name, its kind and the image the viewer loads for it.
 */
class MediaItem(val url: String, val name: String, val type: MediaType) {
    val absThum: String get() = url

    companion object {
        /**
         * Tells the kind from the file's extension (= MediaDetector.detect, MediaItemParser.parse).
         * The content uri, when given, is the address the viewer loads.
         */
        @JvmStatic
        fun parse(uri: Uri?, path: String): MediaItem {
            val file = File(path)
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: ""
            val type = when {
                mime.startsWith("image/") -> MediaType.IMAGE
                mime.startsWith("video/") -> MediaType.VIDEO
                mime.startsWith("audio/") -> MediaType.AUDIO
                else -> MediaType.OTHER
            }
            return MediaItem(uri?.toString() ?: file.absolutePath, file.name, type)
        }
    }
}
