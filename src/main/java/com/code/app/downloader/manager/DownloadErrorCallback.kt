package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

class DownloadErrorCallback(
    val manager: Function2<DownloadUpdate?, DownloadUpdate?, Unit>,
    val update: DownloadUpdate?,
    val downloadManager: DownloadManager,
    val id: Int
) : N9.j<D9.b_2> {

    override fun e(t: D9.b_2) {
        io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        // The caller gets a null result first. The stored download is marked failed only if
        // requestCode still resolves.
        manager.invoke(update, null)

        downloadManager.getDownload(id)?.let {
            it.error = t.a()
            DownloadManager.reportStatus(downloadManager, DownloadStatus.ERROR, it)
        }
    }
}
