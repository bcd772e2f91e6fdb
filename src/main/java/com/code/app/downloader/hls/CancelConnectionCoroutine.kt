/*
 * Disconnects the playlist connection, then cancels and awaits the download job before clearing
 * both references.
 */
package com.code.app.downloader.hls

suspend fun cancelConnection(task: PlaylistTask, down: HlsDownloadTask) {
    task.connection?.disconnect()
    down.job?.let { job ->
        job.cancel()
        job.join()
    }
    task.connection = null
    down.job = null
}
