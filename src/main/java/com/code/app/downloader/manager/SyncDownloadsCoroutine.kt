package com.code.app.downloader.manager

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafManagerProvider
import java.io.File
import java.util.Date

/**
 * Rebuilds manager.downloads from the engine records, then appends the HLS entries unchanged.
 */
internal class SyncDownloadsCoroutine(private val manager: DownloadManager, private val downloads: List<E9.k_2>, private val hlsDownloads: List<DownloadUpdate>) {
    suspend fun run(): Boolean {
        val queue = manager.downloads
        val result = SafManagerProvider.getInstance(manager.context)

        // Cleared first, so records no longer in downloads disappear. A throw later leaves the
        // list partly filled.
        queue.clear()

        for (download in downloads) {
            val newUpdate = DownloadUpdate()
            val record = download.m()

            newUpdate.setDownloadUrl(download.A())
            newUpdate.setDownloadId(download.r())
            newUpdate.setDownloadUid(record.g("data_uid"))
            newUpdate.setDownloadTitle(record.g("data_title"))
            newUpdate.setDownloadThumb(record.g("data_thumb"))
            newUpdate.setDownloadGroupUid(record.g("data_group_uid"))
            newUpdate.setDownloadGroupTitle(record.g("data_group_title"))
            newUpdate.setMetadata(record.g("data_metadata"))
            newUpdate.setDownloadOriginalUrl(record.g("data_original_url"))
            // Float division: 50 of 200 bytes gives 0.25. A zero total gives NaN or Infinity
            // rather than throwing.
            newUpdate.setDownloadProgress(download.h() * 1.0f / download.z())
            newUpdate.setDownloadedBytesPerSecond(download.i())
            newUpdate.setEtaInMilliSeconds(download.l())
            newUpdate.setDownloadedBytes(download.h())
            newUpdate.setTotalSize(download.z())

            // This mapping depends on the order of the engine's status enum. An ordinal past 9
            // throws.
            val status = when (download.x().ordinal) {
                0 -> DownloadStatus.UNKNOWN
                1 -> DownloadStatus.QUEUED
                2 -> DownloadStatus.DOWNLOADING
                3 -> DownloadStatus.PAUSED
                4 -> DownloadStatus.COMPLETED
                5 -> DownloadStatus.CANCELLED
                6 -> DownloadStatus.ERROR
                7 -> DownloadStatus.REMOVED
                8 -> DownloadStatus.DELETED
                9 -> DownloadStatus.ADDED
                else -> throw NoWhenBranchMatchedException()
            }
            newUpdate.setDownloadStatus(status)

            val file = DownloadManager.fileName(download)
            newUpdate.setDownloadFile(file)

            // content URIs are kept as stored. Other paths are resolved through the SAF helper.
            val downloadFileUri = if (download.n().startsWith("content", false)) {
                Uri.parse(download.n())
            } else {
                result.findUri(manager.context, file, false)
            }
            newUpdate.setDownloadFileUri(downloadFileUri)

            // Only completed downloads need their file to exist. All others stay marked
            // downloadable.
            if (newUpdate.getStatus() == DownloadStatus.COMPLETED) {
                newUpdate.setRegionDownloadable(result.exists(file))
            } else {
                newUpdate.setRegionDownloadable(true)
            }
            // Fall back to the stored uri when the file path is not found
            if (!newUpdate.isDownloadFileExist()) {
                var isRegionDownloadable = false
                val uri = newUpdate.getDownloadFileUri()
                if (uri != null) {
                    isRegionDownloadable = result.exists(uri.toString())
                }
                // With no stored uri the entry is marked not downloadable.
                newUpdate.setRegionDownloadable(isRegionDownloadable)
            }

            newUpdate.setVideo(record.e("data_is_video"))
            newUpdate.setImage(record.e("data_is_image"))
            newUpdate.setDownloadMimeType(record.g("data_mime_type"))

            // A missing mime type is guessed from the file extension, so "mp4" gives "video/mp4".
            if (newUpdate.getDownloadMimeType().isNullOrEmpty()) {
                newUpdate.setDownloadMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(file).extension))
            }

            // The creation date is set only for downloads with bytes, a stored path and an
            // existing file.
            if (download.h() > 0L && !TextUtils.isEmpty(download.n()) && newUpdate.isDownloadFileExist()) {
                newUpdate.setCreatedAt(Date(download.f()))
            }

            queue.add(newUpdate)
        }

        // Returns the result of addAll, which is false when hlsDownloads is empty.
        return manager.downloads.addAll(hlsDownloads)
    }
}
