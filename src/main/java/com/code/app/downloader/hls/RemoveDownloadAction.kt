package com.code.app.downloader.hls

import logging.RxLogger
import com.code.app.downloader.model.DownloadStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HlsDownloadManager.removeDownloadAction(downloadId: Int) {
    // Detach the running task, if any
    val task = activeTasks.find { it.downloadId == downloadId }
    task?.callHandle = null

    // Remove from any pending structures
    synchronized(pendingUpdates) { pendingUpdates.removeAll { it.downloadId == downloadId } }
    pendingEntities.removeAll { it.downloadId == downloadId }
    activeTasks.removeAll { it.downloadId == downloadId }

    try {
        downloadDao.deleteByUids(intArrayOf(downloadId))
    } catch (e: Throwable) {
        RxLogger.logError(e)
        // If recovery fails, the error is dropped and removal continues without deleting the row.
        if (tryRecoverFromClosedDatabase(e)) {
            downloadDao.deleteByUids(intArrayOf(downloadId))
        }
    }

    // Uses the reference captured before activeTasks was pruned, and runs after the row is
    // deleted but before files are cleaned up.
    task?.interrupt()

    withContext(Dispatchers.IO) {
        cleanUpRemovedDownloadAction(downloadId)
    }

    for (listener in listeners) {
        listener.manager.notifyStatusChanged(downloadId, DownloadStatus.REMOVED)
    }

    // Runs last, once the task is gone from activeTasks.
    fillActiveSlots()
}
