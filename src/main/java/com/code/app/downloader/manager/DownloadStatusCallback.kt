/*
 * Turns an engine callback into a status report, and type picks the branch. Types 0 and 1 report
 * ERROR for a non-null update, and type 0 also logs t when it is an Error. Type 2 reports QUEUED.
 * Any other type stores t's throwable on the update and reports ERROR.
 */
package com.code.app.downloader.manager

import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2core.Func
import logging.RxLogger
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

class DownloadStatusCallback(
    val manager: DownloadManager,
    val type: Int,
    val update: DownloadUpdate?
) : Func<Any?> {

    /**
     * This constructor fixes type to 2, so objects made with it report QUEUED.
     */
    constructor(manager: DownloadManager, update: DownloadUpdate?) : this(manager, 2, update)

    override fun call(t: Any?) {
        when (type) {
            0 -> {
                update?.let {
                    DownloadManager.reportStatus(manager, DownloadStatus.ERROR, it)
                }
                RxLogger.logError((t as? Error)?.throwable)
            }

            1 -> {
                update?.let {
                    DownloadManager.reportStatus(manager, DownloadStatus.ERROR, it)
                }
            }

            2 -> {
                DownloadManager.reportStatus(manager, DownloadStatus.QUEUED, update)
            }

            else -> {
                // Any type outside 0 to 2 needs t to be an Error and update to be non-null;
                // otherwise the cast or the !! throws.
                val throwable = (t as Error).throwable
                val failed = update!!
                failed.error = throwable
                DownloadManager.reportStatus(manager, DownloadStatus.ERROR, failed)
                RxLogger.logError(throwable)
            }
        }
    }
}
