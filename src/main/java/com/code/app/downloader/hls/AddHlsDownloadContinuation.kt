/*
 * Queues an HLS download and reports the outcome through the callback, which gets an exception or
 * null. The target path is rewritten to a usable, non-colliding name, and the id is derived from
 * the update's hash and matched against manager.pendingUpdates. A completed entry whose file still
 * exists ends the call early. Otherwise the stored or newly mapped entity gets a task, listeners
 * hear that it is queued, and fillActiveSlots runs before the success callback.
 */
package com.code.app.downloader.hls

import android.webkit.MimeTypeMap
import com.code.app.downloader.FileNameUtils
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafManagerProvider
import kotlinx.coroutines.launch
import java.io.File

/**
 * Adds a new HLS download, or re-queues the known download with the same id.
 */
internal class AddHlsDownloadContinuation {

    suspend operator fun invoke(
        downloadUpdate: DownloadUpdate,
        callback: (Throwable?) -> Any?,
        manager: HlsDownloadManager
    ) {
        // An empty URL fails fast, before any field of the update is changed.
        if (downloadUpdate.downloadUrl.isEmpty()) {
            callback(IllegalArgumentException("Download URL is empty"))
            return
        }

        val safManager = SafManagerProvider.getInstance(manager.context)

        // Automatically adjust the file name
        // if the file already exists or no extension exists.
        val file = File(downloadUpdate.downloadFile)
        val parentFile = file.parentFile

        // Examples: clip becomes clip.mp4, index.m3u8 becomes index.mp4, and movie.mkv stays as it
        // is.
        val fileName = if (file.extension.isEmpty()) {
            file.name + ".mp4"
        } else if (file.extension == "m3u8") {
            file.nameWithoutExtension + ".mp4"
        } else {
            file.name
        }

        var resultFile = File(parentFile, fileName)
        // When the name is taken, the path returned by FileNameUtils.generateUniqueFileName
        // replaces it.
        if (safManager.exists(resultFile.absolutePath)) {
            resultFile = File(FileNameUtils.generateUniqueFileName(resultFile.absolutePath))
        }

        downloadUpdate.downloadFile = resultFile.absolutePath
        downloadUpdate.downloadTitle = resultFile.name
        downloadUpdate.downloadMimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(resultFile.extension)
        // The id is taken only after the path, title and mime type are final, so the lookup below
        // uses the hash of the adjusted update.
        downloadUpdate.downloadId = downloadUpdate.hashCode()

        val existingUpdate =
            manager.pendingUpdates.find { it.id == downloadUpdate.downloadId }

        // Already completed and its file is still there
        if (existingUpdate != null && existingUpdate.status == DownloadStatus.COMPLETED.name && !existingUpdate.file.isNullOrEmpty() && File(existingUpdate.file!!).exists()) {
            callback(null)
            return
        }

        // A known entry is reused as it is, so the task and the listeners work with the stored
        // entity rather than a fresh mapping.
        val download = existingUpdate ?: manager.downloadMapper.toEntity(downloadUpdate)
        val downloadId = download.id

        val downloads = arrayOf(download)

        manager.getOrCreateTask(download, true, true)

        if (existingUpdate != null) {
            // Already known download => only report it as queued
            for (listener in manager.listeners) {
                listener.reportQueued(downloadId)
            }
        } else {
            // New download => add to pending list and notify added/queued
            manager.pendingUpdates.add(download)

            for (listener in manager.listeners) {
                val downloadManager = listener.downloadManager
                // A listener whose manager has no model for this id skips the added notification
                // but is still told the download is queued.
                val model = downloadManager.getDownload(downloadId)
                if (model != null) {
                    downloadManager.notifyUpdate(DownloadStatus.ADDED, model)
                    downloadManager.notifyChanged()
                }
                listener.reportQueued(downloadId)
            }
        }

        manager.scope.launch {
            manager.deleteDownloads(downloads, null)
        }

        manager.fillActiveSlots()
        callback(null)
    }
}
