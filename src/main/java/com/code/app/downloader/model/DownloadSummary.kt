package com.code.app.downloader.model

import java.io.Serializable

/**
 * Counts and sizes over a list of downloads.
 */
data class DownloadSummary(
    val totalCount: Int,
    val completedCount: Int,
    val downloadingCount: Int,
    val failedCount: Int,
    val pausedCount: Int,
    val downloadedBytes: Long,
    val totalBytes: Long
) : Serializable {
    /** The number of downloads, as DownloadClient reads it. */
    val count: Int get() = totalCount
}
