package com.code.app.downloader.manager

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafManagerProvider
import java.io.File
import java.util.Date
import com.code.app.downloader.model.*
import com.tonyodev.fetch2.Download

/**
 * Rebuilds manager.downloads from the engine records, then appends the HLS entries as they are at the swap.
 * The new list is built apart and swapped in place, so a reader never sees a row that stays missing.
 */
internal class SyncDownloadsCoroutine(private val manager: DownloadManager, private val downloads: List<Download>, private val hlsDownloads: List<DownloadUpdate>) {
    suspend fun run(): Boolean {
        val queue = ArrayList<DownloadUpdate>()
        val result = SafManagerProvider.getInstance(manager.context)

        // A row leaves the list only by its own REMOVED or DELETED report: the engine's answer, asked
        // for before a download began or ended, need not list it. A throw leaves the list as it was.
        for (download in downloads) {
            val newUpdate = DownloadUpdate()
            val record = download.extras

            newUpdate.downloadUrl = download.url
            newUpdate.downloadId = download.id
            newUpdate.downloadUid = record.getString("data_uid", "")
            newUpdate.setDownloadTitle(record.getString("data_title", ""))
            newUpdate.downloadThumb = record.getString("data_thumb", "")
            newUpdate.downloadGroupUid = record.getString("data_group_uid", "")
            newUpdate.downloadGroupTitle = record.getString("data_group_title", "")
            newUpdate.metadata = record.getString("data_metadata", "")
            newUpdate.downloadOriginalUrl = record.getString("data_original_url", "")
            // Float division: 50 of 200 bytes gives 0.25. A zero total gives NaN or Infinity
            // rather than throwing.
            newUpdate.downloadProgress = download.downloaded * 1.0f / download.total
            newUpdate.downloadedBytesPerSecond = download.downloadedBytesPerSecond
            newUpdate.etaInMilliSeconds = download.etaInMilliSeconds
            newUpdate.downloadedBytes = download.downloaded
            newUpdate.totalSize = download.total

            // This mapping depends on the order of the engine's status enum. An ordinal past 9
            // throws.
            val status = when (download.status.ordinal) {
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
            val downloadFileUri = if (download.file.startsWith("content", false)) {
                Uri.parse(download.file)
            } else {
                result.createUri(manager.context, file, false)
            }
            newUpdate.setDownloadFileUri(downloadFileUri)

            // Only completed downloads need their file to exist. All others stay marked
            // downloadable.
            if (newUpdate.getStatus() == DownloadStatus.COMPLETED) {
                newUpdate.setDownloadFileExist(result.exists(file))
            } else {
                newUpdate.setDownloadFileExist(true)
            }
            // Fall back to the stored uri when the file path is not found
            if (!newUpdate.isDownloadFileExist()) {
                var isRegionDownloadable = false
                val uri = newUpdate.getDownloadFileUri()
                if (uri != null) {
                    isRegionDownloadable = result.exists(uri.toString())
                }
                // With no stored uri the entry is marked not downloadable.
                newUpdate.setDownloadFileExist(isRegionDownloadable)
            }

            newUpdate.isVideo = record.getBoolean("data_is_video", false)
            newUpdate.isImage = record.getBoolean("data_is_image", false)
            newUpdate.setDownloadMimeType(record.getString("data_mime_type", ""))

            // A missing mime type is guessed from the file extension, so "mp4" gives "video/mp4".
            if (newUpdate.getDownloadMimeType().isNullOrEmpty()) {
                newUpdate.setDownloadMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(file).extension))
            }

            // The creation date is set only for downloads with bytes, a stored path and an
            // existing file.
            if (download.downloaded > 0L && !TextUtils.isEmpty(download.file) && newUpdate.isDownloadFileExist()) {
                newUpdate.createdAt = Date(download.created)
            }

            queue.add(newUpdate)
        }

        // Links that failed before the engine had them stay listed; they are pending for a retry.
        queue.addAll(manager.pendingUpdates.filter { it.status == DownloadStatus.ERROR })
        // The HLS rows as the HLS manager holds them now, not hlsDownloads: a copy taken before the
        // engine answered would bring back a status that a report has passed, or a download deleted since.
        queue.addAll(manager.hlsManager.pendingUpdates.map(manager.hlsManager.downloadMapper::toUpdate))
        val list = manager.downloads
        list.replaceAll { old -> queue.firstOrNull { it.downloadId == old.downloadId } ?: old }
        // Returns the result of addAll, which is false when nothing new is added.
        return list.addAll(queue.filter { new -> list.none { it.downloadId == new.downloadId } })
    }
}
