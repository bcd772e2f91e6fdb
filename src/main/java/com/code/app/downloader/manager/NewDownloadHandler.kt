package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate

class NewDownloadHandler(
    val title: String,
    val folderPath: String,
    val manager: DownloadManager,
    val path: String,
    val callback: Function2<DownloadUpdate?, DownloadUpdate?, Unit>,
    val update: DownloadUpdate?,
    val requestCode: Int
) : N9.j<E9.k_2> {

    override fun e(t: E9.k_2) {
        val record = t.w()
        val config = record.h().j()
        // Title and folder go into config, which r then sets back on the record before the engine
        // update.
        config.m("data_title", title)
        config.m("data_file_folder_path", folderPath)
        record.r(config)
        val engine = manager.requireEngine()
        val downloadId = t.r()
        val onSuccess = androidx.work.B_2(manager, t, path, callback, update)
        val onFailure = DownloadErrorCallback(
            manager = callback,
            update = update,
            downloadManager = manager,
            id = requestCode
        )
        // Held under engine.g like the other engine tasks. Failure is keyed by requestCode, not
        // downloadId.
        synchronized(engine.g) {
            engine.e()
            engine.b.c(I9.c_2(engine, downloadId, config, onSuccess, onFailure, 1))
        }
    }
}
