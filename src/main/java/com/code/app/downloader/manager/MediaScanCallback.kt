/*
 * Runs as a two-argument callback whose arguments it ignores: it rereads the download by id and
 * asks the media scanner to index both the given path and the download's current file. It then
 * passes the old and reread updates to onComplete.
 */
package com.code.app.downloader.manager

import android.media.MediaScannerConnection
import com.code.app.downloader.MediaScanListener
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

class MediaScanCallback(private val downloadId: Int, private val onComplete: (DownloadUpdate?, DownloadUpdate?) -> Unit,
                        private val manager: DownloadManager, private val update: DownloadUpdate?,
                        private val filePath: String?): (List<*>, DownloadSummary) -> Unit {

    override fun invoke(p1: List<*>, p2: DownloadSummary) {
        val modifiedUpdate = manager.getDownload(downloadId)
        filePath?.let {
            // Scanning is asynchronous, so onComplete runs without waiting for it.
            MediaScannerConnection.scanFile(manager.context, arrayOf(it), null, MediaScanListener())
        }
        modifiedUpdate?.downloadFile?.let {
            MediaScannerConnection.scanFile(manager.context, arrayOf(it), null, MediaScanListener())
        }

        onComplete.invoke(update, modifiedUpdate)
    }
}
