package com.code.app.downloader.hls

import com.code.app.downloader.model.DownloadStatus
import io.reactivex.rxjava3.internal.operators.observable.a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CancelDownload(
    private val owner: HlsDownloadTask
) {
    suspend fun run() {
        // Status and onPaused are reported before any teardown runs.
        owner.setStatus(DownloadStatus.CANCELLED)
        owner.callHandle?.onPaused(owner.downloadId)

        try {
            val request = owner.activeRequest
            if (request != null) {
                val dt = request.owner
                // Launched on the request owner's scope and not awaited.
                dt.scope.launch {
                    CancelConnectionCoroutine(request, dt).run()
                }
            }
            owner.secondaryDownloader?.let {
                withContext(Dispatchers.IO) {
                    HlsCancelAction(it).run()
                }
            }
            owner.primaryDownloader?.let {
                withContext(Dispatchers.IO) {
                    HlsCancelAction(it).run()
                }
            }
        } catch (e: Throwable) {
            a_2.q()
        }

        try {
            // join() waits for the job to end before the fields below are cleared. Errors here are
            // logged and teardown continues.
            owner.job?.apply {
                cancel(null)
                join()
            }
        } catch (e: Throwable) {
            a_2.q()
        }

        // Trigger onQueued callback
        owner.callHandle?.onQueued(owner.downloadId)

        // Clear task state
        owner.job = null
        owner.activeRequest = null
        owner.primaryDownloader = null
        owner.secondaryDownloader = null
    }
}
