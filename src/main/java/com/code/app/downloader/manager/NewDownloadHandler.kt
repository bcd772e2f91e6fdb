package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2core.Func

class NewDownloadHandler(
    val title: String,
    val folderPath: String,
    val manager: DownloadManager,
    val path: String,
    val callback: Function2<DownloadUpdate?, DownloadUpdate?, Unit>,
    val update: DownloadUpdate?,
    val requestCode: Int
) : Func<Download> {

    override fun call(t: Download) {
        val record = t.request
        val config = record.extras.toMutableExtras()
        // Title and folder go into config, which is set back on the record before the engine
        // update.
        config.put("data_title", title)
        config.put("data_file_folder_path", folderPath)
        record.extras = config
        val engine = manager.requireEngine()
        val downloadId = t.id
        val onSuccess = Func<Download> { manager.loadPage(false, 0, Int.MAX_VALUE, MediaScanAction(manager, t, path, callback, update)) }
        val onFailure = DownloadErrorCallback(
            manager = callback,
            update = update,
            downloadManager = manager,
            id = requestCode
        )
        // On success the list is reloaded and the files are scanned. Failure is keyed by
        // requestCode, not downloadId.
        engine.replaceExtras(downloadId, config, onSuccess, onFailure)
    }
}
