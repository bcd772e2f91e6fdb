/*
 * Describes one media item (image, video, audio or stream) with its URLs, dimensions and flags,
 * and builds a minimal item from a bare URL. forUrl infers the video flag from the URL's extension
 * when the caller passes none, and derives the id from a URL hash.
 */
package com.code.domain.app.model

import android.webkit.MimeTypeMap
import java.util.Locale

data class MediaFile(
	var id: String,
	var title: String,
	var thumbUrl: String,
	var mediaUrl:String?,
	var dimensions: Dimensions,
	var isVideo: Boolean,
	var isAudio:Boolean = false,
	var isLiveStream: Boolean = false,
	var description: String? = null,
	var parentTitle: String? = null ,
	var	resolution: String? = null,
	var link: String? = null,
	var isYoutube: Boolean = false,
	var isMasterFile: Boolean = false,
	var isEmbedded: Boolean = false,
	var bandwidth: Long = 0,
	var mediaOverlayUrl: String? = null,
	var children: MutableList<MediaFile>? = null,
	var isResolutionVariants: Boolean = false,
	var duration: Long = 0,
	var mimeType: String = "",
	var	regionDownloadable: Boolean = false,
	var error: Throwable? = null,
	var blogPost: Boolean = false,
	var multiple: Boolean = false
) {
	/**
	 * Falls back to thumbUrl when mediaUrl is null, empty or only whitespace, so a mediaUrl of " "
	 * yields thumbUrl.
	 */
	val url: String
		get() = if(mediaUrl?.trim()?.isNotEmpty() == true) mediaUrl!! else thumbUrl

	companion object{

		internal const val PREF_KEY_PREFER_IMAGE_SIZE_MAX = "prefer_image_size_max"

		private fun isVideoResource(url: String?): Boolean {
			val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
			if (fileExtension != null) {
				val mimeType =
					MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
				if (mimeType != null) {
					// An unknown or missing extension returns false, so such URLs are treated as
					// non-video.
					return mimeType.lowercase(Locale.US).startsWith("video/")
				}
			}
			return false
		}

		fun forUrl(url: String, thumbUrl: String? = null, isVideo: Boolean? = null, isLiveStream: Boolean = false): MediaFile {

			val isVideoFile = isVideo ?: isVideoResource(url)

			// The same URL always gives the same id; an empty url with no thumbUrl gives an empty
			// id.
			val id = if(url.isNotEmpty()) url.hashCode().toString()
			else if(thumbUrl != null) thumbUrl.hashCode().toString()
			else ""

			return MediaFile(
				id = id,
				title = "",
				thumbUrl = thumbUrl ?: if(isVideoFile.not()) url else "",
				mediaUrl = url,
				dimensions = Dimensions(0,0),
				isVideo = isVideoFile,
				isAudio = false,
				isLiveStream = isLiveStream
			)
		}
	}
}
