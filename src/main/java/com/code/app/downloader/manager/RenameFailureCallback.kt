package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import java.io.File

class RenameFailureCallback(
    val id: Int,
    val callback: Function2<DownloadUpdate?, DownloadUpdate?, Unit>,
    val manager: DownloadManager,
    val update: DownloadUpdate?,
    val filePath: String
) : N9.j<D9.b_2> {

    override fun e(t: D9.b_2) {
        io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        // The caller gets a null result even when the id no longer resolves.
        callback.invoke(update, null)
        manager.getDownload(id)?.let {
            // Keeps the engine error as the cause. The message names only the file name, not its
            // folder.
            it.error = Exception(
                "Could not rename file to ${
                    File(filePath).name
                }", t.a()
            )
            DownloadManager.reportStatus(manager, DownloadStatus.ERROR, it)
        }
    }
}
