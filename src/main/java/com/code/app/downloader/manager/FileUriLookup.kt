package com.code.app.downloader.manager

import android.net.Uri
import com.code.app.safhelper.SafManagerProvider
import java.io.File

/**
 * Obtains a URI for the specified file via SAF.
 *
 * @param manager the active [DownloadManager] instance
 * @param saveFile the target save [File]
 * @return the file's [Uri], or `null` if none could be obtained
 */
internal suspend fun fileUriLookup(manager: DownloadManager, saveFile: File): Uri? {
    val fileManager = SafManagerProvider.getInstance(manager.context)
    val uri: Uri? = fileManager.createUri(manager.context, saveFile.getAbsolutePath(), true)
    return uri
}
