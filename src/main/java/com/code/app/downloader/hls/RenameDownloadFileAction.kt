/*
 * Renames a download's file on the IO dispatcher and, on success, points the entity at the new
 * file and schedules a save. The callback gets null, an IOException when the rename reports false,
 * or any thrown error.
 */
package com.code.app.downloader.hls

import com.code.app.safhelper.SafManagerProvider
import entity.DownloadEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

internal suspend fun HlsDownloadManager.renameDownloadFileAction(newFilePath: String, du: DownloadEntity, callback: (Throwable?) -> Unit, file: File) {
    try {
        val newFile = File(newFilePath)

        val sam = SafManagerProvider.getInstance(context)
        val renamed = withContext(Dispatchers.IO) { safRenameAction(sam, file, newFile) }

        if (renamed) {
            du.fileName = newFile.name
            du.filePath = newFile.absolutePath
            // A null result from createUri sets fileUri to null rather than keeping the old value.
            du.fileUri = sam.createUri(context, newFilePath, false)?.toString()

            scheduleSave(du)
            callback(null)
        } else {
            callback(IOException("Could not rename file"))
        }
    } catch (e: Throwable) {
        callback(e)
    }
}
