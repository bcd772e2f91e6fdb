/*
 * Runs one fetch of a PlaylistTask on Dispatchers.IO and completes the task on success.
 * Cancellation is rethrown untouched; other failures are logged and trigger a new scheduled fetch
 * until two retries are used, after which the task's callback and the download's onError receive a
 * FailureInfo carrying the last response code, or -1 if none was read.
 */
package com.code.app.downloader.hls

import failure.FailureInfo
import logging.RxLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles playlist retry logic.
 */
class PlaylistRetry(
    private val playlistTask: PlaylistTask,
    private val downloadTask: HlsDownloadTask
) {

    suspend fun run() {
        try {
            // PlaylistFetcher uses a blocking network call, so run it on Dispatchers.IO
            withContext(Dispatchers.IO) {
                PlaylistFetcher(playlistTask, playlistTask.owner).run()
            }
            playlistTask.complete()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            RxLogger.logError(throwable)

            // Retry logic
            if (playlistTask.retryCount < 2) {
                playlistTask.retryCount++
                RxLogger.log("Playlist retry ${playlistTask.retryCount}")
                playlistTask.scheduleFetch()
            } else {
                // Failed after retries
                val code = playlistTask.responseCode ?: -1
                val failureInfo = FailureInfo(throwable, code)

                // Callback failure
                playlistTask.callback?.invoke(null, failureInfo)

                // Update parent task status
                downloadTask.callHandle?.onError(failureInfo, downloadTask.downloadId)
            }
        }
    }
}
