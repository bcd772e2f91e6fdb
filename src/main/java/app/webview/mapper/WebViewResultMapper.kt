/*
 * Converts a WebViewResult into a MediaFile by copying its metadata and flags field by field,
 * recursing into its children so a whole tree maps in one call; JvmStatic lets Java call it
 * without an instance.
 */
package app.webview.mapper

import app.mapping.BaseMapper
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.Dimensions
import com.code.domain.app.model.MediaFile

class WebViewResultMapper : BaseMapper(0) {
    companion object {
        @JvmStatic
        fun toMediaFile(item: WebViewResult): MediaFile {
            val mediaFile = MediaFile.forUrl(item.url, item.thumb)
            // A null id keeps the one forUrl assigned.
            mediaFile.id = item.id ?: mediaFile.id

            mediaFile.title = item.title ?: ""
            mediaFile.isVideo = item.isVideo
            mediaFile.isAudio = item.isAudio
            mediaFile.isLiveStream = item.isLiveStream
            mediaFile.bandwidth = item.bandwidth
            mediaFile.mediaOverlayUrl = item.mediaUrl
            mediaFile.isMasterFile = item.isMasterPlaylist
            mediaFile.isYoutube = item.isYoutube
            mediaFile.isEmbedded = item.isEmbedded
            mediaFile.description = item.description
            mediaFile.resolution = item.resolution
            mediaFile.parentTitle = item.parentTitle
            mediaFile.isResolutionVariants = item.isResolutionVariants
            mediaFile.duration = item.duration
            mediaFile.regionDownloadable = item.regionDownloadable

            // Dimensions are set when either side is nonzero, so 0 by 360 yields Dimensions(0,
            // 360), while 0 by 0 leaves forUrl's value.
            if (item.width != 0 || item.height != 0) {
                mediaFile.dimensions =
                    Dimensions(item.width, item.height)
            }

            // Null children stay null instead of becoming an empty list.
            mediaFile.children = item.children?.mapTo(ArrayList()) { toMediaFile(it) }
            mediaFile.error = item.error
            return mediaFile
        }
    }
}
