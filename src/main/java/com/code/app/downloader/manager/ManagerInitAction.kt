/*
 * Loads persisted state, ensures the folders, then calls loadPage for page 0 with page size
 * Int.MAX_VALUE, in that order.
 */
package com.code.app.downloader.manager

import callbacks.PageCallback
import app.playback.HlsDownloadFunction

object ManagerInitAction {
    suspend fun run(manager: DownloadManager) {
        manager.loadPersisted()
        manager.ensureFolders()
        manager.loadPage(false, 0, Int.MAX_VALUE, PageCallback(
            HlsDownloadFunction(14),
            4
        ))
    }
}
