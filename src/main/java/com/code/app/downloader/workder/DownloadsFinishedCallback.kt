package com.code.app.downloader.workder

import kotlinx.coroutines.CompletableDeferred

/** Gets true once no download is added, queued, connecting, downloading, cancelling or processing. */
class DownloadsFinishedCallback(private val result: CompletableDeferred<Boolean>) : (Boolean) -> Unit {
    override fun invoke(finished: Boolean) {
        result.complete(finished)
    }
}
