/*
 * Launches a separate coroutine on scope for each id, so removals run concurrently and are not
 * awaited.
 */
package com.code.app.downloader.hls

import kotlinx.coroutines.launch

internal fun HlsDownloadManager.removeDownloadsAction(downloadIds: List<Int>) {
    downloadIds.forEach { id ->
        scope.launch {
            removeDownloadAction(id)
        }
    }
}
