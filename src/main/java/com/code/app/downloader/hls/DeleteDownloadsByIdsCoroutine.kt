/*
 * Launches one deleteDownload per id in scope and returns without waiting for any of them.
 */
package com.code.app.downloader.hls

import kotlinx.coroutines.launch

suspend fun HlsDownloadManager.deleteDownloadsByIds(downloadIds: List<Int>) {
  downloadIds.forEach { id ->
    scope.launch { deleteDownload(id) }
  }
}
