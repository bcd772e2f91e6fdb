/*
 * Converts Pinterest pin, image and video models into MediaFile entries for previews and
 * downloads. A pin becomes either one preview entry, using a single best image or video variant,
 * or a download entry whose children hold every available size or variant, and the parent copies
 * the first child's URLs and dimensions. When a title is blank, it is derived from the media or
 * thumbnail URL. Collected entries can be deduplicated by id and by child URL before they are
 * added to a shared list. Only the image ordering for downloads depends on the injected
 * preferences; the other mapping is stateless and lives in the companion object.
 */
package app.webview.mapper

import android.content.SharedPreferences
import android.webkit.URLUtil
import app.mapping.BaseMapper
import com.code.data.model.pinterest.PinterestImage
import com.code.data.model.pinterest.PinterestImageList
import com.code.data.model.pinterest.PinterestPin
import com.code.data.model.pinterest.PinterestVideo
import com.code.data.model.pinterest.PinterestVideoContainer
import com.code.domain.app.model.Dimensions
import com.code.domain.app.model.MediaFile

class PinterestMediaMapper(
    prefs: SharedPreferences
) : BaseMapper(0) {

    /**
     * Within this class, only imageListToMediaFile reads this, for the "prefer_image_size_max"
     * flag.
     */
    val prefs: SharedPreferences = prefs

    companion object {
        // Largest available image first, falling back to an empty image
        fun bestImage(images: PinterestImageList?): PinterestImage {
            if (images == null) return PinterestImage()
            // Order is original, orig, png, then fixed widths from 750 down to 60; the first
            // non-null one wins.
            return images.imageOriginal
                ?: images.imageOrig
                ?: images.imagePng
                ?: images.image750x
                ?: images.image736x
                ?: images.image600x
                ?: images.image564x
                ?: images.image474x
                ?: images.image236x
                ?: images.image170x
                ?: images.image136x
                ?: images.image60x
                ?: PinterestImage()
        }

        /**
         * The image URL serves as both id and thumbnail, and mediaUrl stays empty, so the entry is
         * addressed by its thumbnail URL.
         */
        fun imageToMediaFile(image: PinterestImage): MediaFile {
            return MediaFile(
                id = image.url,
                title = "",
                thumbUrl = image.url,
                mediaUrl = "",
                dimensions = Dimensions(image.width, image.height),
                isVideo = false,
                blogPost = true,
                mimeType = "image/*"
            )
        }

        /**
         * A variant without a URL takes its thumbnail as id. isYoutube is true only when the URL
         * matches a youtube.com or youtu.be host, with an optional scheme and www or m prefix.
         */
        fun videoToMediaFile(video: PinterestVideo): MediaFile {
            return MediaFile(
                id = video.url ?: video.thumbnail,
                title = "",
                thumbUrl = video.thumbnail,
                mediaUrl = video.url,
                dimensions = Dimensions(video.width, video.height),
                isVideo = true,
                isLiveStream = video.isLiveStream,
                isYoutube = video.url?.let { Regex("^((?:https?:)?//)?((?:www|m)\\.)?(youtube\\.com|youtu.be).*$").matches(it) } ?: false,
                blogPost = true,
                mimeType = "video/*"
            )
        }

        /**
         * Despite its name, videoHashMap is an ordered list. Children run from 1080P down to 144P,
         * then the EXP keys, then the HLS keys. If videoList is null or has none of these keys,
         * the parent gets empty strings and 0x0 dimensions.
         */
        fun videoContainerToMediaFile(videos: PinterestVideoContainer): MediaFile {
            val videoHashMap = ArrayList<MediaFile>()

            videos.videoList?.get("V_1080P")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_720P")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_480P")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_360P")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_240P")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_144P")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_EXP3")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_EXP4")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_EXP5")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_EXP6")?.let { videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_EXP7")?.let { videoHashMap.add(videoToMediaFile(it)) }
            // The HLS variants are flagged as live streams on the input PinterestVideo itself
            // before mapping, so the caller's object is changed too.
            videos.videoList?.get("V_HLSV3_MOBILE")?.let { it.isLiveStream = true; videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_HLSV3_WEB")?.let { it.isLiveStream = true; videoHashMap.add(videoToMediaFile(it)) }
            videos.videoList?.get("V_HLSV4")?.let { it.isLiveStream = true; videoHashMap.add(videoToMediaFile(it)) }

            // The first variant supplies the preview of the parent entry
            val mediaFile = MediaFile(
                id = videoHashMap.firstOrNull()?.id ?: "",
                title = videos.id,
                thumbUrl = videoHashMap.firstOrNull()?.thumbUrl ?: "",
                mediaUrl = videoHashMap.firstOrNull()?.mediaUrl ?: "",
                dimensions = videoHashMap.firstOrNull()?.dimensions ?: Dimensions(0, 0),
                isVideo = true,
                multiple = true,
                children = videoHashMap,
                mimeType = "video/*"
            )

            if ((mediaFile.mediaUrl == null || mediaFile.mediaUrl!!.isEmpty()) &&
                (mediaFile.children == null || mediaFile.children!!.isEmpty())) {
                mediaFile.isYoutube = mediaFile.link?.let { Regex("^((?:https?:)?//)?((?:www|m)\\.)?(youtube\\.com|youtu.be).*$").matches(it) } ?: false
                if (mediaFile.link != null && !mediaFile.link!!.isEmpty()) {
                    mediaFile.isEmbedded = true
                }
            }

            return mediaFile
        }

        fun pinToMediaFile(pin: PinterestPin): MediaFile {
            val mediaFile: MediaFile

            // This branch is taken when the flag is true even with no container; every lookup then
            // yields null and the empty PinterestVideo() fallback is used.
            if (pin.videos != null || pin.isVideo == true) {
                val videos = pin.videos
                val videoHashMap = videos?.videoList

                // The order prefers 720P and then lower resolutions, with 1080P only after 144P.
                // For a map with keys V_1080P and V_360P, V_360P is picked. HLS variants come last
                // and are marked live.
                val video = videoHashMap?.get("V_720P")
                    ?: videoHashMap?.get("V_480P")
                    ?: videoHashMap?.get("V_360P")
                    ?: videoHashMap?.get("V_240P")
                    ?: videoHashMap?.get("V_144P")
                    ?: videoHashMap?.get("V_1080P")
                    ?: videoHashMap?.get("V_EXP3")
                    ?: videoHashMap?.get("V_EXP4")
                    ?: videoHashMap?.get("V_EXP5")
                    ?: videoHashMap?.get("V_EXP6")
                    ?: videoHashMap?.get("V_EXP7")
                    ?: videoHashMap?.get("V_HLSV3_MOBILE")?.also { it.isLiveStream = true }
                    ?: videoHashMap?.get("V_HLSV3_WEB")?.also { it.isLiveStream = true }
                    ?: videoHashMap?.get("V_HLSV4")?.also { it.isLiveStream = true }
                    ?: PinterestVideo()

                val image = bestImage(pin.images)
                mediaFile = MediaFile(
                    id = pin.id,
                    title = pin.title.replace(".", " "),
                    thumbUrl = video.thumbnail.ifEmpty { image.url },
                    mediaUrl = video.url,
                    dimensions = if (video.url == null || video.url!!.isEmpty()) Dimensions(image.width, image.height) else Dimensions(video.width, video.height),
                    isVideo = true,
                    isLiveStream = video.isLiveStream,
                    link = pin.link,
                    isYoutube = if (video.url == null || video.url!!.isEmpty()) (pin.link?.let { Regex("^((?:https?:)?//)?((?:www|m)\\.)?(youtube\\.com|youtu.be).*$").matches(it) } ?: false) else false
                )
            } else {
                val image = bestImage(pin.images)
                mediaFile = MediaFile(
                    id = pin.id,
                    title = pin.title.replace(".", " "),
                    thumbUrl = image.url,
                    mediaUrl = "",
                    dimensions = Dimensions(image.width, image.height),
                    isVideo = false,
                    link = pin.link
                )
            }

            // Without a title, derive one from the file name of the media or thumbnail URL
            if (mediaFile.title.trim().isEmpty()) {
                val name = mediaFile.mediaUrl?.let { if (it.isNotEmpty()) it else mediaFile.thumbUrl } ?: mediaFile.thumbUrl
                val filename = URLUtil.guessFileName(name, null, null)
                // substringBeforeLast with an empty default means a file name without a dot yields
                // an empty title.
                mediaFile.title = filename.substringBeforeLast(".", "").trim()
            }

            return mediaFile
        }

        // Adds the file unless it, or all of its children, are already present by id or URL
        fun mergeMediaFile(mediaFiles: ArrayList<MediaFile>, mediaFile: MediaFile) {
            // The first file is added without any checks.
            if (mediaFiles.isEmpty()) {
                mediaFiles.add(mediaFile)
                return
            }

            // A matching id at top level rejects the file outright, whatever its children.
            val exists = mediaFiles.any { it.id == mediaFile.id }
            if (exists) return

            // A childless file is compared only with the children of existing entries, not with
            // their own URLs.
            if (mediaFile.children == null || mediaFile.children!!.isEmpty()) {
                var exists2 = false
                mediaFiles.forEach { it ->
                    it.children?.forEach { it2 ->
                        if (mediaFile.url == it2.url) exists2 = true
                    }
                }
                if (!exists2) {
                    mediaFiles.add(mediaFile)
                }
            } else {
                // This collects this file's children whose URL equals that of any child already in
                // the list. One child can be added more than once if several existing children
                // match.
                val intersection = ArrayList<MediaFile>()
                mediaFiles.forEach {
                    it.children?.forEach { it2 ->
                        mediaFile.children?.forEach { it3 ->
                            if (it3.url == it2.url) intersection.add(it3)
                        }
                    }
                }

                if (intersection.isNotEmpty()) {
                    val remainingChildren = mediaFile.children?.let {
                        // Removal goes through MediaFile equality on the collected objects, and
                        // the result replaces mediaFile.children on the passed instance.
                        it.toMutableList().apply { removeAll(intersection) }
                    }
                    mediaFile.children = remainingChildren
                }

                // If every child was already present, the file is dropped entirely.
                if (!mediaFile.children.isNullOrEmpty()) {
                    mediaFiles.add(mediaFile)
                }
            }
        }
    }

    /**
     * This builds a parent entry whose children are all available sizes. The first child decides
     * the parent's preview.
     */
    fun imageListToMediaFile(images: PinterestImageList?, downloadMode: Boolean): MediaFile {
        val mediaFiles = ArrayList<MediaFile>()

        // Only the original or orig URL is used for the GIF test, and an empty string means no GIF
        // is detected.
        val firstImageUrl = images?.imageOriginal?.url ?: images?.imageOrig?.url ?: ""
        val checkPreferMax = prefs.getBoolean("prefer_image_size_max", false)

        // In download mode with the preference off and no ".gif" in the URL (case-sensitive), 750x
        // goes first, so the parent's id and thumbnail come from the 750-wide image. Otherwise the
        // original-sized images lead.
        if (downloadMode && !checkPreferMax && !firstImageUrl.contains(".gif", false)) {
            images?.image750x?.let { mediaFiles.add(imageToMediaFile(it)) }
            images?.imageOriginal?.let { mediaFiles.add(imageToMediaFile(it)) }
            images?.imageOrig?.let { mediaFiles.add(imageToMediaFile(it)) }
            images?.imagePng?.let { mediaFiles.add(imageToMediaFile(it)) }
        } else {
            images?.imageOriginal?.let { mediaFiles.add(imageToMediaFile(it)) }
            images?.imageOrig?.let { mediaFiles.add(imageToMediaFile(it)) }
            images?.imagePng?.let { mediaFiles.add(imageToMediaFile(it)) }
            images?.image750x?.let { mediaFiles.add(imageToMediaFile(it)) }
        }
        // Smaller fixed widths are always appended after, largest first.
        images?.image736x?.let { mediaFiles.add(imageToMediaFile(it)) }
        images?.image600x?.let { mediaFiles.add(imageToMediaFile(it)) }
        images?.image564x?.let { mediaFiles.add(imageToMediaFile(it)) }
        images?.image474x?.let { mediaFiles.add(imageToMediaFile(it)) }
        images?.image236x?.let { mediaFiles.add(imageToMediaFile(it)) }
        images?.image170x?.let { mediaFiles.add(imageToMediaFile(it)) }
        images?.image136x?.let { mediaFiles.add(imageToMediaFile(it)) }
        images?.image60x?.let { mediaFiles.add(imageToMediaFile(it)) }

        // An empty or null image list gives a parent with blank URLs and 0x0 dimensions but
        // multiple set to true.
        return MediaFile(
            id = mediaFiles.firstOrNull()?.id ?: "",
            title = "",
            thumbUrl = mediaFiles.firstOrNull()?.thumbUrl ?: "",
            mediaUrl = mediaFiles.firstOrNull()?.mediaUrl ?: "",
            dimensions = mediaFiles.firstOrNull()?.dimensions ?: Dimensions(0, 0),
            isVideo = false,
            multiple = true,
            children = mediaFiles,
            mimeType = "image/*"
        )
    }

    /**
     * Unlike pinToMediaFile, this keeps every video variant or image size as children, for a
     * download choice.
     */
    fun pinToDownloadFile(pin: PinterestPin): MediaFile {
        val mediaFile = if (pin.videos != null || pin.isVideo == true) {
            // A pin flagged as video without a container is mapped from an empty container, which
            // yields no children. The container's id title is then replaced by the pin title.
            videoContainerToMediaFile(pin.videos ?: PinterestVideoContainer()).also {
                it.title = pin.title.replace(".", " ")
                it.link = pin.link
                // With no media URL and no variants, the entry falls back to the pin link: it is
                // flagged embedded when a link exists and marked YouTube if the link matches.
                if (it.mediaUrl.isNullOrEmpty() && it.children.isNullOrEmpty()) {
                    it.isYoutube = it.link?.let { l -> Regex("^((?:https?:)?//)?((?:www|m)\\.)?(youtube\\.com|youtu.be).*$").matches(l) } ?: false
                    if (!it.link.isNullOrEmpty()) it.isEmbedded = true
                }
            }
        } else {
            // downloadMode false keeps the original-first order regardless of the preference.
            imageListToMediaFile(pin.images, false).also {
                it.link = pin.link
                it.title = pin.title.replace(".", " ")
            }
        }

        // This is the same title fallback as pinToMediaFile, applied to the parent's URLs, which
        // are those of its first child.
        if (mediaFile.title.trim().isEmpty()) {
            val name = mediaFile.mediaUrl?.let { if (it.isNotEmpty()) it else mediaFile.thumbUrl } ?: mediaFile.thumbUrl
            val filename = URLUtil.guessFileName(name, null, null)
            mediaFile.title = filename.substringBeforeLast(".", "").trim()
        }

        return mediaFile
    }
}
