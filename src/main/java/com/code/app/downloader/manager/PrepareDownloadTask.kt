/*
 * Wraps one pending download start as a suspend function of a CoroutineScope, so a coroutine
 * builder can run it. Invoking it forwards the stored data, file name, update and MIME type to the
 * manager's startDownloadCoroutine.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadUpdate
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Coroutine body that starts a download once the server answered the probe. */
class PrepareDownloadTask(
    private val manager: DownloadManager,
    private val data: DownloadData,
    private val fileName: String,
    private val update: DownloadUpdate,
    private val mimeType: String,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not read. The task returns whatever startDownloadCoroutine returns.
     */
    override suspend fun invoke(scope: CoroutineScope) = manager.startDownloadCoroutine(data, fileName, update, mimeType)
}
