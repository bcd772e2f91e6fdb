package com.code.app.downloader.hls

import com.code.app.safhelper.SafManagerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes the file through SAF (the delete job's file step) on the IO dispatcher, off the
 * caller's thread.
 */
suspend fun HlsDownloadManager.findSafFile(fileName: String) =
  withContext(Dispatchers.IO) {
    SafManagerProvider.getInstance(context).deleteFile(context, fileName)
  }
