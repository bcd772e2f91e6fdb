/*
 * Creates a download folder through FileManager, using the manager's context, only when its
 * absolute path is not already reported as existing.
 */
package com.code.app.downloader.manager

import com.code.app.safhelper.FileManager
import java.io.File

class EnsureFolderExists(
    private val fileManager: FileManager,
    private val folder: File,
    private val manager: DownloadManager
) {
    suspend operator fun invoke() {
        if (!fileManager.exists(folder.absolutePath)) {
            fileManager.ensureFolder(manager.context, folder)
        }
    }
}

/** The folder step of a download start, as StartDownloadCoroutine calls it. */
internal suspend fun ensureFolderExists(fileManager: FileManager, folder: File, manager: DownloadManager) =
    EnsureFolderExists(fileManager, folder, manager)()
