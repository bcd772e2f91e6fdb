/*
 * Holds one playable item with its cast, header, subtitle, site and audio data, and turns its uri
 * into a playable form. Items compare and hash by uri alone, so two items with different ids but
 * the same uri count as equal in sets and maps.
 */
package app.media

import android.net.Uri
import java.io.File

data class MediaItemData(
    val id: Int,
    val title: String?,
    val uri: Uri,
    val mimeType: String,
    val thumbnail: Any? = null,

    // Cast
    val castUri: Uri? = null,
    val castThumbnail: Any? = null,

    val headers: Map<String, String>? = null,
    val subtitle: MediaSubtitle? = null,
    val albumId: String? = null,
    val duration: Long = 0L,

    // Site
    val siteUrl: String? = null,

    // Audio
    val artist: String? = null,
    val album: String? = null,
) {
    /** The media session's id of the item. */
    val mediaId: Int get() = id

    fun resolveUri(): Uri {
        // Check if uri is from Internet
        return if (uri.scheme?.startsWith("http") == true) {
            uri
        } else if (uri.scheme?.isNotEmpty() == true) {
            // Any other scheme, such as content, is returned unchanged.
            uri
        } else {
            Uri.fromFile(File(uri.toString()))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaItemData) return false
        return uri == other.uri
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }
}
