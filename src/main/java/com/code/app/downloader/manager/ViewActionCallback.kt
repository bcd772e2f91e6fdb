package com.code.app.downloader.manager

import androidx.core.app.NotificationManagerCompat
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2core.Func

/**
 * Retry result: clears the failed notification of download id. target is the DownloadManager.
 */
class ViewActionCallback(
    val target: Any,
    val id: Int
) : Func<Download> {

    override fun call(t: Download) {
        NotificationManagerCompat.from((target as DownloadManager).context).cancel(id)
    }
}
