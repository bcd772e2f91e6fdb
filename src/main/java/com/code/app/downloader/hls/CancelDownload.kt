/*
 * Cancels an HLS download task by marking it cancelled and reporting onCancelling, then asking the
 * active request's connection and both downloaders to stop, cancelling and joining the task's job,
 * reporting onCancelled and finally nulling the task's references. Errors thrown during teardown
 * are logged and do not stop the later steps, so onCancelled is still reported when a cancel call
 * throws.
 */
package com.code.app.downloader.hls

import com.code.app.downloader.model.DownloadStatus
import logging.RxLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CancelDownload(
    private val owner: HlsDownloadTask
) {
    suspend fun run() {
        // Status and onCancelling are reported before any teardown runs.
        owner.status = DownloadStatus.CANCELLED
        owner.callHandle?.onCancelling(owner.downloadId)

        try {
            val request = owner.activeRequest
            if (request != null) {
                val dt = request.owner
                // The connection cancel is launched in the request owner's scope and not awaited,
                // so it may still be running when onCancelled fires.
                dt.scope.launch {
                    cancelConnection(request, dt)
                }
            }
            owner.secondaryDownloader?.let {
                withContext(Dispatchers.IO) {
                    it.cancelAction()
                }
            }
            owner.primaryDownloader?.let {
                withContext(Dispatchers.IO) {
                    it.cancelAction()
                }
            }
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }

        try {
            owner.job?.apply {
                cancel(null)
                join()
            }
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }

        // Trigger onCancelled callback
        owner.callHandle?.onCancelled(owner.downloadId)

        // Clear task state
        owner.job = null
        owner.activeRequest = null
        owner.primaryDownloader = null
        owner.secondaryDownloader = null
    }
}
