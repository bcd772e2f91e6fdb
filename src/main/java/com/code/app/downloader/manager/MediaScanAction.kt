/*
 * Runs after the page reload. It asks the media scanner to scan the stored file of the manager's
 * record for the download, if there is a record, and then the path given at construction. Finally
 * it passes update and that record to callback.
 */
package com.code.app.downloader.manager

import android.media.MediaScannerConnection
import com.code.app.downloader.MediaScanListener
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2.Download

class MediaScanAction(
    val manager: DownloadManager,
    val download: Download,
    val path: String,
    val callback: Function2<DownloadUpdate?, DownloadUpdate?, Unit>,
    val update: DownloadUpdate?
) : Function2<List<DownloadUpdate>, DownloadSummary, Unit> {

    override fun invoke(p1: List<DownloadUpdate>, p2: DownloadSummary) {
        val id = download.id
        val downloaded = manager.getDownload(id)

        downloaded?.let {
            val file = it.downloadFile
            file.let {
                MediaScannerConnection.scanFile(
                    manager.context,
                    arrayOf<String?>(file),
                    null as Array<out String?>?,
                    MediaScanListener()
                )
            }
        }

        // The path is scanned even when the manager holds no record for the download.
        MediaScannerConnection.scanFile(
            manager.context,
            arrayOf<String?>(path),
            null as Array<out String?>?,
            MediaScanListener()
        )

        // downloaded is null when no record matches.
        callback.invoke(update, downloaded)
    }
}
