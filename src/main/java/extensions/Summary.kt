package extensions

import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadSummary

/** The summary over every download the manager holds. */
fun DownloadManager.summary(): DownloadSummary = getSummary(null)
