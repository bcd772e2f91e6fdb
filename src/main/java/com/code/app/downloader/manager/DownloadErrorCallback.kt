/*
 * Handles an engine error for one download: it logs the throwable and calls manager with update
 * and null. If the DownloadManager still holds a record for id, it stores the throwable on that
 * record and reports ERROR.
 */
package com.code.app.downloader.manager

import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2core.Func
import logging.RxLogger
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

class DownloadErrorCallback(
    val manager: Function2<DownloadUpdate?, DownloadUpdate?, Unit>,
    val update: DownloadUpdate?,
    val downloadManager: DownloadManager,
    val id: Int
) : Func<Error> {

    override fun call(t: Error) {
        RxLogger.logError(t.throwable)
        manager.invoke(update, null)

        downloadManager.getDownload(id)?.let {
            it.error = t.throwable
            DownloadManager.reportStatus(downloadManager, DownloadStatus.ERROR, it)
        }
    }
}
