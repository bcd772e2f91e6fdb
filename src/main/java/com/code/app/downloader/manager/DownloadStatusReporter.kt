/*
 * Applies engine events to the manager's record for a download id. Each report method looks the
 * record up, updates its fields, reports the matching status and saves the manager. An id the
 * manager does not hold is ignored, but reportError still logs its throwable.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import logging.RxLogger

class DownloadStatusReporter(val manager: DownloadManager) {
    /**
     * Exposes the same manager under a second name.
     */
    val downloadManager: DownloadManager get() = manager

    fun reportDownloading(id: Int) {
        manager.getDownload(id)?.let {
            // Starting and downloading both mark the file as present; reportQueued leaves that
            // flag unchanged.
            it.downloadFileExist = true
            DownloadManager.reportStatus(manager, DownloadStatus.DOWNLOADING, it)
            manager.save()
        }
    }

    fun reportQueued(id: Int) {
        manager.getDownload(id)?.let {
            DownloadManager.reportStatus(manager, DownloadStatus.QUEUED, it)
            manager.save()
        }
    }

    fun reportStarted(id: Int) {
        manager.getDownload(id)?.let {
            it.downloadFileExist = true
            DownloadManager.reportStatus(manager, DownloadStatus.STARTED, it)
            manager.save()
        }
    }

    fun reportProgress(
        id: Int,
        progress: Float,
        speed: Long,
        downloadedBytes: Long,
        totalBytes: Long,
        etaMs: Long
    ) {
        manager.getDownload(id)?.let {
            // Marks the file present on every progress update, as reportStarted does.
            it.downloadFileExist = true
            it.downloadedBytesPerSecond = speed
            it.totalSize = totalBytes
            it.downloadedBytes = downloadedBytes
            it.downloadProgress = progress
            it.etaInMilliSeconds = etaMs
            DownloadManager.reportStatus(manager, DownloadStatus.DOWNLOADING, it)
            manager.save()
        }
    }

    fun reportError(error: Throwable, download: Int) {
        manager.getDownload(download)?.let {
            it.error = error
            DownloadManager.reportStatus(manager, DownloadStatus.ERROR, it)
            // A failure also shows the failed notification, built from the manager's context and
            // config, before the save.
            val notifier = manager.notifier
            val context = manager.context
            notifier.showFailedNotification(context, manager.config, it)
            manager.save()
        }
        // This is logged even when no record matches the id.
        RxLogger.logError(error)
    }
}
