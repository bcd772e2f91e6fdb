/*
 * Passes the rename to the given FileManager with the manager's context and returns its result
 * unchanged.
 */
package com.code.app.downloader.hls

import com.code.app.safhelper.FileManager
import java.io.File

internal suspend fun HlsDownloadManager.safRenameAction(sam: FileManager, file: File, newFile: File): Boolean {
    return sam.renameFile(context, file, newFile)
}
