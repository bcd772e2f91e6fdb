/*
 * Copies a download's fields between DownloadUpdate, the list model, and DownloadEntity, the
 * stored row. toEntity writes a row from an update, and toUpdate rebuilds an update from a row and
 * supplies defaults where the row holds null.
 */
package com.code.app.downloader.hls

import android.net.Uri
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import entity.DownloadEntity
import java.util.Date

/** Converts between the list model and the HLSDownload row. */
object DownloadMapper {
    /**
     * The segment fields are reset here to 0 total, -1 downloaded and position 0, and mediaStatus
     * is set to UNKNOWN, so a row written by this function carries no segment progress.
     */
    fun toEntity(u: DownloadUpdate): DownloadEntity = DownloadEntity(
        uid = u.downloadId, url = u.downloadUrl, origUrl = u.downloadOriginalUrl, title = u.downloadTitle,
        file = u.downloadFile, thumbnail = u.downloadThumb, groupUid = u.downloadGroupUid, groupTitle = u.downloadGroupTitle,
        mimeType = u.downloadMimeType, isImage = u.isImage, isVideo = u.isVideo, createdAt = u.createdAt.time,
        metadata = u.metadata, downloadedBytes = u.downloadedBytes, totalSize = u.totalSize, status = u.status.name,
        totalSegments = 0, downloadedSegments = -1, downloadedSegmentsFilePos = 0L,
        regionLength = u.regionLength, regionStart = u.regionStart, regionEnd = u.regionEnd,
        fileUri = u.downloadFileUri?.toString(), bandwidth = u.bandwidth, mediaUrl = u.mediaUrl, mediaStatus = DownloadStatus.UNKNOWN.name
    )

    fun toUpdate(e: DownloadEntity): DownloadUpdate = DownloadUpdate().apply {
        downloadId = e.uid
        // downloadUid is the decimal text of uid, so uid 42 gives "42".
        downloadUid = e.uid.toString()
        downloadUrl = e.url ?: ""
        downloadOriginalUrl = e.origUrl
        downloadTitle = e.title
        downloadFile = e.file ?: ""
        downloadThumb = e.thumbnail
        downloadGroupUid = e.groupUid
        downloadGroupTitle = e.groupTitle
        downloadMimeType = e.mimeType
        isImage = e.isImage
        isVideo = e.isVideo
        createdAt = Date(e.createdAt)
        metadata = e.metadata
        downloadedBytes = e.downloadedBytes
        totalSize = e.totalSize
        // Progress is a fraction from 0 to 1, so 512 of 2048 bytes gives 0.25. A total of 0 or
        // less gives 0 and avoids a division by zero.
        downloadProgress = if (e.totalSize > 0) e.downloadedBytes * 1f / e.totalSize else 0f
        // A null or unrecognised status name makes valueOf throw, and runCatching turns that into
        // UNKNOWN.
        status = runCatching { DownloadStatus.valueOf(e.status ?: "") }.getOrDefault(DownloadStatus.UNKNOWN)
        regionLength = e.regionLength ?: 0L
        regionStart = e.regionStart ?: -1L
        regionEnd = e.regionEnd ?: -1L
        // This uses the region values just set above. Start 0 with end 1000 counts as
        // downloadable, but the defaults -1 and -1 do not.
        regionDownloadable = regionStart >= 0 && regionEnd > regionStart
        downloadFileUri = e.fileUri?.let { Uri.parse(it) }
        bandwidth = e.bandwidth ?: -1L
        mediaUrl = e.mediaUrl
        downloadFileExist = e.fileExists
    }
}
