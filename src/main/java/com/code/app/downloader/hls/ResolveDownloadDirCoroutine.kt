/*
 * Deletes the directory file_<id> through SAF on the IO dispatcher. Its parent is the first
 * non-null app-specific "downloads" external directory, falling back to a named folder under
 * external storage.
 */
package com.code.app.downloader.hls

import android.os.Environment
import com.code.app.R
import com.code.app.safhelper.SafManagerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun HlsDownloadManager.resolveDownloadDir(downloadId: Int) =
  withContext(Dispatchers.IO) {
    val ext = context.getExternalFilesDirs("downloads").filterNotNull().firstOrNull()
      ?: File(Environment.getExternalStorageDirectory(), context.getString(R.string.folder_name))
    val dir = File(ext, "file_${downloadId}")
    SafManagerProvider.getInstance(context).deleteFile(context, dir)
  }
