package com.code.app.view.download

import com.code.app.downloader.model.DownloadUpdate

/**
 * What the download-row bindings read: the download, its media's size and ratio, and the texts of
 * its info sheet (layout_download_info).
 */
abstract class DownloadDisplay {
    abstract var update: DownloadUpdate
    abstract var mediaSize: String?
    abstract val aspectRatio: String?

    @JvmField
    val downloadUpdate = DownloadInfoTexts(this)
}

/** The info sheet's values of one download. */
class DownloadInfoTexts(private val item: DownloadDisplay) {
    fun getAction(): String? = item.update.downloadMimeType
    fun getDefaultAction(): String = ""
    fun isIconShown(): Boolean = item.update.isImage || item.update.isVideo
    fun hasIcon(): Boolean = !item.update.downloadThumb.isNullOrEmpty()
    fun getIconUrl(): String? = item.update.getThumbOrFallback()
    fun getTitle(): String? = item.update.downloadTitle
    fun getSizeText(): String? = item.mediaSize
    fun getTotalSize(): Long = item.update.totalSize
    fun getStatus(): String = item.update.status.name
}
