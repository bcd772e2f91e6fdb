package com.code.app.downloader.model

/**
 * Status of a download. The order is the parcel order of [DownloadUpdate] (its ordinal is written).
 */
enum class DownloadStatus {
    ADDED, QUEUED, STARTED, CONNECTING, DOWNLOADING, COMPLETED, PAUSED, CANCELLING, CANCELLED,
    DELETED, REMOVED, ERROR, PROCESSING, UNKNOWN
}
