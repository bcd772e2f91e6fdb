/*
 * Handles a failed rename: it logs the engine error and invokes callback with update and null. If
 * the manager holds download id, it stores an Exception that names the target file and wraps the
 * throwable, then reports ERROR.
 */
package com.code.app.downloader.manager

import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2core.Func
import logging.RxLogger
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import java.io.File

class RenameFailureCallback(
    val id: Int,
    val callback: Function2<DownloadUpdate?, DownloadUpdate?, Unit>,
    val manager: DownloadManager,
    val update: DownloadUpdate?,
    val filePath: String
) : Func<Error> {

    override fun call(t: Error) {
        RxLogger.logError(t.throwable)
        callback.invoke(update, null)
        manager.getDownload(id)?.let {
            // Only the file's name, not its full path, goes into the message.
            it.error = Exception(
                "Could not rename file to ${
                    File(filePath).name
                }", t.throwable
            )
            DownloadManager.reportStatus(manager, DownloadStatus.ERROR, it)
        }
    }
}
