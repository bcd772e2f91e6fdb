package com.code.app.downloader.hls

import entity.DownloadEntity

/**
 * Hands the pending downloads to the callback through the manager's action queue.
 */
internal class ScheduleHlsTaskContinuation {

    suspend operator fun invoke(
        manager: HlsDownloadManager,
        callback: (List<DownloadEntity>) -> Unit
    ) {
        // The pending list is copied when the posted action runs, not when this method is called.
        val action = { callback(manager.pendingUpdates.toList()) }

        synchronized(manager) {
            manager.postAction { action() }
        }
    }
}
