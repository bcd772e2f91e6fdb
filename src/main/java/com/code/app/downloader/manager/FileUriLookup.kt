package com.code.app.downloader.manager

import android.net.Uri
import com.code.app.safhelper.SafManager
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
    // The cast throws if the provider returns any other type; the caller catches that like a
    // failed lookup.
    val fileManager = SafManagerProvider.getInstance(manager.context) as SafManager
    val uri: Uri? = fileManager.delegate.execute(manager.context, saveFile.getAbsolutePath())
    return uri
}
