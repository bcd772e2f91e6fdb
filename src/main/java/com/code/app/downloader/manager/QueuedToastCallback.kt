/*
 * When the engine answers, reloads all downloads, marks update's file as present and reports it
 * QUEUED, then cancels the notification whose id is id.
 */
package com.code.app.downloader.manager

import androidx.core.app.NotificationManagerCompat
import com.tonyodev.fetch2core.Func
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

class QueuedToastCallback(
    @JvmField
    val manager: DownloadManager,
    @JvmField
    val id: Int,
    @JvmField
    val update: DownloadUpdate?
) : Func<Any?> {

    /**
     * The second constructor takes id after update and only reorders the arguments.
     */
    constructor(manager: DownloadManager, update: DownloadUpdate?, id: Int) : this(manager, id, update)

    override fun call(t: Any?) {
        manager.fetchAll(false, 0, Int.MAX_VALUE)
        update?.let {
            it.downloadFileExist = true
            DownloadManager.reportStatus(manager, DownloadStatus.QUEUED, it)
        }

        NotificationManagerCompat.from(manager.context).cancel(id)
    }
}
