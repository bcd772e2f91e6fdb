/*
 * Deletes one download: removes its SAF file when a pending entity has a path, deletes its
 * directory, reports DELETED to listeners, launches the removal action and refills slots; failures
 * are logged.
 */
package com.code.app.downloader.hls

import com.code.app.downloader.model.DownloadStatus
import logging.RxLogger
import kotlinx.coroutines.launch

suspend fun HlsDownloadManager.deleteDownload(downloadId: Int) {
  runCatching {
    val filePath = pendingEntities.find { it.id == downloadId }?.filePath
    filePath?.let { findSafFile(it) }
    resolveDownloadDir(downloadId)
    listeners.forEach { it.manager.notifyStatusChanged(downloadId, DownloadStatus.DELETED) }
    scope.launch { removeDownloadAction(downloadId) }
    fillActiveSlots()
  }.onFailure { RxLogger.logError(it) }
}
