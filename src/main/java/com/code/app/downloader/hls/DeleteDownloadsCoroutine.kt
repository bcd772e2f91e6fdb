/*
 * Upserts the entities in one transaction when the database is open, retrying once if
 * recoverFromClosedDatabase accepts the error; the callback runs unless the retry also throws.
 */
package com.code.app.downloader.hls

import entity.DownloadEntity
import logging.RxLogger

suspend fun HlsDownloadManager.deleteDownloads(downloads: Array<out DownloadEntity>, callback: (() -> Unit)?) {
  if (db.isOpen) {
    try {
      downloadDao.upsertInTransaction(downloads)
    } catch (ex: Throwable) {
      RxLogger.logError(ex)
      if (recoverFromClosedDatabase(ex)) {
        downloadDao.upsertInTransaction(downloads)
      }
    }
  }
  callback?.invoke()
}
