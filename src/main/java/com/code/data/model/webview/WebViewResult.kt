/*
 * A flat, mutable record of one scraped media item: string fields other than url may be null,
 * numbers default to 0 and flags to false.
 */
package com.code.data.model.webview

/** One media item found on a page (Gson reads the scraper's JSON into it). */
class WebViewResult {
    var url: String = ""
    var thumb: String? = null
    var title: String? = null
    var parentTitle: String? = null
    var id: String? = null
    var mediaUrl: String? = null
    var resolution: String? = null
    var description: String? = null
    var isVideo: Boolean = false
    var isAudio: Boolean = false
    var isLiveStream: Boolean = false
    var isMasterPlaylist: Boolean = false
    var isResolutionVariants: Boolean = false
    var isYoutube: Boolean = false
    var isEmbedded: Boolean = false
    var regionDownloadable: Boolean = false
    var bandwidth: Long = 0
    var duration: Long = 0
    var width: Int = 0
    var height: Int = 0
    /**
     * Nested results of the same shape; null when the JSON gives none.
     */
    var children: List<WebViewResult>? = null
    /**
     * Gson skips transient fields, so an error is never read from or written to JSON.
     */
    @Transient
    var error: Throwable? = null
}
