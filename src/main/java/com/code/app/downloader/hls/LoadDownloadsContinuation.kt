/*
 * Reads every download row through manager.downloadDao and, before returning them, fills a missing
 * mime type from the file extension and sets fileExists for each row that has a file path. Rows
 * with an empty path come back unchanged. A failed query yields an empty list unless the manager
 * recovers the database.
 */
package com.code.app.downloader.hls

import android.webkit.MimeTypeMap
import com.code.app.downloader.model.DownloadStatus
import com.code.app.safhelper.SafManagerProvider
import entity.DownloadEntity
import java.io.File

/**
 * Loads the downloads from the database and refreshes their mime type and file state.
 */
internal class LoadDownloadsContinuation(
    private val manager: HlsDownloadManager
) {

    suspend operator fun invoke(): List<DownloadEntity> {
        var downloads: List<DownloadEntity>? = null
        try {
            downloads = queryDownloads()
        } catch (ex: Throwable) {
            // Only one retry is made, and an exception from the retry itself propagates to the
            // caller.
            if (manager.recoverFromClosedDatabase(ex)) {
                downloads = queryDownloads()
            }
        }

        val resultDownloads = downloads ?: ArrayList()
        val context = manager.context
        val safManager = SafManagerProvider.getInstance(context)

        for (download in resultDownloads) {
            if (download.filePath.isNotEmpty()) {
                val file =
                    File(download.filePath)
                if (download.mimeType.isNullOrEmpty()) {
                    download.mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(file.extension)
                }

                // Files in the app's own storage are not checked through SAF
                if (download.status == DownloadStatus.COMPLETED.name && !download.filePath.contains(
                        "/Android/data/${context.packageName}",
                        ignoreCase = true
                    )
                ) {
                    // Downloads that are not completed also take the else branch and are marked as
                    // present.
                    download.fileExists = safManager.exists(download.filePath)
                } else {
                    download.fileExists = true
                }
            }
        }

        return resultDownloads
    }

    private suspend fun queryDownloads(): List<DownloadEntity> {
        return manager.downloadDao.getAll()
    }
}
