/*
 * Converts an Instagram GraphQL post into a MediaFile. A carousel's children become child files,
 * titled with the post's title and a number that starts at 1.
 */
package app.webview.mapper

import com.code.data.model.instagram.InstagramGraphQl
import com.code.data.model.instagram.InstagramMediaInfo
import com.code.domain.app.model.MediaFile
import javax.inject.Inject

/** Maps an Instagram post (its media, or its carousel as children) to a MediaFile. */
class ScrapeMapper @Inject constructor() {
    fun map(post: InstagramGraphQl): MediaFile {
        val media = post.shortCodeMedia
        // With no caption text, the short code becomes the title.
        val title = media.caption?.edges?.firstOrNull()?.node?.text ?: media.shortCode
        val file = toMediaFile(media, title)
        val nodes = media.children?.edges
        if (!nodes.isNullOrEmpty()) {
            // A title "Trip" with two children gives "Trip 1" and "Trip 2".
            file.children = nodes.mapIndexedTo(ArrayList()) { i, node -> toMediaFile(node.shortCodeMedia, "$title ${i + 1}") }
        }
        return file
    }

    private fun toMediaFile(media: InstagramMediaInfo, title: String): MediaFile {
        // A video without a videoUrl falls back to its display url.
        val url = if (media.isVideo) media.videoUrl ?: media.displayUrl else media.displayUrl
        val file = MediaFile.forUrl(url, media.displayUrl, media.isVideo)
        if (media.id.isNotEmpty()) file.id = media.id
        file.title = title
        file.dimensions = media.dimensions
        return file
    }
}
