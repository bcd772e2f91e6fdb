/*
 * Receives the engine's download list and passes it to DownloadsPageLoader.load, together with the
 * paging, sort, status filter and previously gathered updates this object was built with.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2core.Func
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HlsDownloadLauncher(
    val manager: DownloadManager,
    val enabled: Boolean,
    val sortOrder: SortOrder,
    val offset: Int,
    val limit: Int,
    val callback: Function2<List<DownloadUpdate>, DownloadSummary, Unit>?,
    val downloads: List<DownloadUpdate>,
    val status: DownloadStatus,
    val maxCount: Int
) : Func<List<Download>> {
    override fun call(t: List<Download>) {
        // The load runs in a coroutine on the main dispatcher in the manager's scope. So call
        // returns before the page is built, whatever thread the engine answers on.
        manager.scope.launch(Dispatchers.Main) {
            DownloadsPageLoader.load(
                manager,
                enabled,
                sortOrder,
                offset,
                limit,
                callback,
                t,
                downloads,
                status,
                maxCount
            )
        }
    }
}
