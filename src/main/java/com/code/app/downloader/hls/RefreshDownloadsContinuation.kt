package com.code.app.downloader.hls

import entity.DownloadEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.RxLogger

/**
 * Loads the downloads on the IO dispatcher, replaces the pending updates with them
 * and then fires the callback.
 */
internal class RefreshDownloadsContinuation(
    private val manager: HlsDownloadManager,
    private val onResult: (() -> Unit)?
) {

    suspend operator fun invoke() {
        var downloads: List<DownloadEntity>?

        try {
            val result = withContext(Dispatchers.IO) {
                LoadDownloadsContinuation(manager).invoke()
            }
            downloads = result
        } catch (e: Throwable) {
            // A load failure yields an empty list, so the pending updates are cleared.
            RxLogger.logError(e)
            downloads = emptyList()
        }

        // The list is replaced on the caller's context, after the IO work returns.
        manager.pendingUpdates.clear()
        if (downloads != null) {
            manager.pendingUpdates.addAll(downloads)
        }

        // Runs only after the pending list has been replaced.
        onResult?.invoke()
    }
}
