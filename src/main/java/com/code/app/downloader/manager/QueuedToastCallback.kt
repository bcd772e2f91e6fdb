package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

class QueuedToastCallback(
    val manager: DownloadManager,
    val id: Int,
    val update: DownloadUpdate?
) : N9.j<D9.k_2> {

    /**
     * Same fields, with update given before id.
     */
    constructor(manager: DownloadManager, update: DownloadUpdate?, id: Int) : this(manager, id, update)

    override fun e(t: D9.k_2) {
        // Reloads every download (offset 0, no limit) before the update is reported as queued.
        manager.fetchAll(false, 0, Int.MAX_VALUE)
        update?.let {
            it.isRegionDownloadable = true
            DownloadManager.reportStatus(manager, DownloadStatus.QUEUED, it)
        }

        F.B_2(manager.context).a(id)
    }
}
