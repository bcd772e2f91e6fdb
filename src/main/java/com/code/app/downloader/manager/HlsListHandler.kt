/*
 * Takes a list of updates and, when HLS is enabled, asks the engine for its downloads. It passes
 * an HlsDownloadLauncher that carries the list and the paging settings on to the page loader.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import logging.RxLogger

class HlsListHandler(
    val manager: DownloadManager,
    val callback: Function2<List<DownloadUpdate>, DownloadSummary, Unit>?,
    val replace: Boolean,
    val sortOrder: SortOrder,
    val offset: Int,
    val limit: Int,
    val status: DownloadStatus,
    val maxCount: Int
) : Function1<List<DownloadUpdate>, Unit> {

    override fun invoke(p1: List<DownloadUpdate>) {
        try {
            // With HLS off, nothing happens and callback is not invoked.
            if (manager.isHlsEnabled) {
                manager.requireEngine().getDownloads(
                    HlsDownloadLauncher(
                        manager = manager,
                        enabled = replace,
                        sortOrder = sortOrder,
                        offset = offset,
                        limit = limit,
                        callback = callback,
                        downloads = p1,
                        status = status,
                        maxCount = maxCount
                    )
                )
            }
        } catch (e: Throwable) {
            RxLogger.logError(e)
            // If requireEngine or getDownloads throws, callback still gets the manager's current
            // downloads copied into a list, and the summary for a null argument.
            callback?.invoke(manager.downloads.toList(), manager.getSummary(null))
        }
    }
}
