package app.webview.mapper

import app.mapping.BaseMapper
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.Dimensions
import com.code.domain.app.model.MediaFile

/**
 * Maps one WebViewResult to a MediaFile, including all nested children.
 */
class WebViewResultMapper : BaseMapper(0) {
    companion object {
        @JvmStatic
        fun toMediaFile(item: WebViewResult): MediaFile {
            val mediaFile = MediaFile.forUrl(item.url, item.thumb)
            mediaFile.id = item.id

            // A null title becomes an empty string, never null.
            mediaFile.title = item.title ?: ""
            mediaFile.video = item.isVideo
            mediaFile.audio = item.isAudio
            mediaFile.liveStream = item.isLiveStream
            mediaFile.bandwidth = item.bandwidth
            mediaFile.mediaOverlayUrl = item.mediaUrl
            mediaFile.masterFile = item.isMasterPlaylist
            mediaFile.youtube = item.isYoutube
            mediaFile.embedded = item.isEmbedded
            mediaFile.description = item.description
            mediaFile.resolution = item.resolution
            mediaFile.parentTitle = item.parentTitle
            mediaFile.resolutionVariants = item.isResolutionVariants
            mediaFile.duration = item.duration
            mediaFile.regionDownloadable = item.regionDownloadable

            // Dimensions are set only when at least one side is nonzero, so a 0x0 result keeps
            // whatever forUrl left; 0 by 480 still gets Dimensions(0, 480).
            if (item.width != 0 || item.height != 0) {
                mediaFile.dimensions =
                    Dimensions(item.width, item.height)
            }

            // Recurses into each child; null children stay null and an empty list maps to an empty
            // list.
            mediaFile.children = item.children?.map { toMediaFile(it) }
            mediaFile.error = item.error
            return mediaFile
        }
    }
}
