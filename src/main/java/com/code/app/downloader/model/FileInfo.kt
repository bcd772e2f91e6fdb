/*
 * Holds everything known about one downloadable file or stream in a single mutable, serializable
 * object: its source and page URLs, name, size, media kind flags, optional child variants with a
 * selected index, and an optional byte region. Most properties are var, and the download flow can
 * update them after the object is built, along with the body fields fetched, validateMessage,
 * regionStart, regionEnd and warningResolution. equals, hashCode and toString are written by hand,
 * and each one covers every constructor property plus those five body fields. An instance
 * therefore changes its hash when any of them is changed, so it must not be mutated while it is
 * stored as a hash key.
 */
package com.code.app.downloader.model

import com.code.domain.app.model.Dimensions
import java.io.Serializable

/**
 * Only url, fileName and fileSize are required. The defaults give an unsized 0 by 0 Dimensions, a
 * file marked for download, no children and no region. Since the class is Serializable, any
 * children list and error put here must serialize as well.
 */
class FileInfo(val url: String,
               var fileName: String,
               var fileSize: Long,
               var willDownload: Boolean = true,
               var dimensions: Dimensions = Dimensions(0, 0),
               var thumbUrl: String? = null,
               var title: String? = null,
               val originalTitle: String = "",
               var webUrl: String? = null,
               var mimeType: String? = null,
               val resolution: String? = null,
               var fileUid: String? = null,
               val isVideo: Boolean = false,
               val isImage: Boolean = false,
               val isAudio: Boolean = false,
               var isLiveStream: Boolean = false,
               var isMasterFile: Boolean = false,
               var children: MutableList<FileInfo>? = null,
               var selectedChild: Int = 0,
               val isYoutubeVideo: Boolean = false,
               val isEmbedded: Boolean = false,
               var warningMsg: String? = null,
               var regionDownloadable: Boolean = false,
               var regionLength: Long = 0,
               var error: Throwable? = null,
               val bandwidth: Long = 0,
               val mediaUrl: String? = null) : Serializable {
    /**
     * Starts false on every new instance because it is not a constructor parameter, yet it still
     * takes part in equality.
     */
    var fetched = false
    /**
     * Null when there is no validation message, and compared in equals like the constructor
     * fields.
     */
    var validateMessage: String? = null

    companion object {
        /**
         * Two spellings of the HLS playlist MIME type, exposed as compile-time constants.
         */
        const val MIME_HLS_1 = "vnd.apple.mpegURL"
        const val MIME_HLS_2 = "application/x-mpegURL"
    }

    // -1 means no region has been set
    var regionStart: Long = -1
    /**
     * Shares the -1 sentinel with regionStart.
     */
    var regionEnd: Long = -1

    /**
     * A null list and an empty list both count as having no children, so callers can test this
     * instead of checking for null first.
     */
    fun hasChildren(): Boolean {
        return !children.isNullOrEmpty()
    }

    /**
     * Declared in the body, so it is absent from the constructor but still part of equals,
     * hashCode and toString.
     */
    var warningResolution: String? = null

    /**
     * Compares field by field and returns at the first mismatch. The children lists are compared
     * element by element, which calls this method again on each child FileInfo. error is compared
     * with Throwable.equals, which for the standard exception classes means the same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileInfo) return false
        if (url != other.url) return false
        if (fileName != other.fileName) return false
        if (fileSize != other.fileSize) return false
        if (willDownload != other.willDownload) return false
        if (dimensions != other.dimensions) return false
        if (thumbUrl != other.thumbUrl) return false
        if (title != other.title) return false
        if (originalTitle != other.originalTitle) return false
        if (webUrl != other.webUrl) return false
        if (fetched != other.fetched) return false
        if (validateMessage != other.validateMessage) return false
        if (mimeType != other.mimeType) return false
        if (resolution != other.resolution) return false
        if (fileUid != other.fileUid) return false
        if (isVideo != other.isVideo) return false
        if (isImage != other.isImage) return false
        if (isAudio != other.isAudio) return false
        if (isLiveStream != other.isLiveStream) return false
        if (isMasterFile != other.isMasterFile) return false
        if (children != other.children) return false
        if (selectedChild != other.selectedChild) return false
        if (isYoutubeVideo != other.isYoutubeVideo) return false
        if (isEmbedded != other.isEmbedded) return false
        if (warningMsg != other.warningMsg) return false
        if (regionDownloadable != other.regionDownloadable) return false
        if (regionLength != other.regionLength) return false
        if (regionStart != other.regionStart) return false
        if (regionEnd != other.regionEnd) return false
        if (error != other.error) return false
        if (warningResolution != other.warningResolution) return false
        if (bandwidth != other.bandwidth) return false
        if (mediaUrl != other.mediaUrl) return false
        return true
    }

    /**
     * Uses the usual 31-multiplier fold over the same fields that equals checks, with a null field
     * counting as 0. For example, once url is folded in, the next step is 31 * url.hashCode() +
     * fileName.hashCode(), and Int overflow simply wraps. selectedChild is added as its raw Int
     * value.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + willDownload.hashCode()
        result = 31 * result + dimensions.hashCode()
        result = 31 * result + (thumbUrl?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + originalTitle.hashCode()
        result = 31 * result + (webUrl?.hashCode() ?: 0)
        result = 31 * result + fetched.hashCode()
        result = 31 * result + (validateMessage?.hashCode() ?: 0)
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (resolution?.hashCode() ?: 0)
        result = 31 * result + (fileUid?.hashCode() ?: 0)
        result = 31 * result + isVideo.hashCode()
        result = 31 * result + isImage.hashCode()
        result = 31 * result + isAudio.hashCode()
        result = 31 * result + isLiveStream.hashCode()
        result = 31 * result + isMasterFile.hashCode()
        result = 31 * result + (children?.hashCode() ?: 0)
        result = 31 * result + selectedChild
        result = 31 * result + isYoutubeVideo.hashCode()
        result = 31 * result + isEmbedded.hashCode()
        result = 31 * result + (warningMsg?.hashCode() ?: 0)
        result = 31 * result + regionDownloadable.hashCode()
        result = 31 * result + regionLength.hashCode()
        result = 31 * result + regionStart.hashCode()
        result = 31 * result + regionEnd.hashCode()
        result = 31 * result + (error?.hashCode() ?: 0)
        result = 31 * result + (warningResolution?.hashCode() ?: 0)
        result = 31 * result + bandwidth.hashCode()
        result = 31 * result + (mediaUrl?.hashCode() ?: 0)
        return result
    }

    /**
     * Interpolates children directly, so each child's toString is nested into this string, and the
     * output grows with the depth of the tree.
     */
    override fun toString(): String {
        return "FileInfo(url=$url, fileName=$fileName, fileSize=$fileSize, willDownload=$willDownload, dimensions=$dimensions, thumbUrl=$thumbUrl, title=$title, originalTitle=$originalTitle, webUrl=$webUrl, fetched=$fetched, validateMessage=$validateMessage, mimeType=$mimeType, resolution=$resolution, fileUid=$fileUid, isVideo=$isVideo, isImage=$isImage, isAudio=$isAudio, isLiveStream=$isLiveStream, isMasterFile=$isMasterFile, children=$children, selectedChild=$selectedChild, isYoutubeVideo=$isYoutubeVideo, isEmbedded=$isEmbedded, warningMsg=$warningMsg, regionDownloadable=$regionDownloadable, regionLength=$regionLength, regionStart=$regionStart, regionEnd=$regionEnd, error=$error, warningResolution=$warningResolution, bandwidth=$bandwidth, mediaUrl=$mediaUrl)"
    }
}
