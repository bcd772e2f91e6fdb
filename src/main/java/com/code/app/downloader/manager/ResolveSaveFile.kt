package com.code.app.downloader.manager

import com.code.app.downloader.FileNameUtils
import com.code.app.safhelper.FileManager
import java.io.File

/**
 * Resolves the final save destination for a download by checking for file existence conflicts.
 *
 * @param sam the SAF file manager instance
 * @param saveFile the original file destination
 * @param finalFileName the original file name
 * @return a pair of the resolved [File] and the unique file name
 */
internal fun resolveSaveFile(sam: FileManager, saveFile: File, finalFileName: String): Pair<File, String> {
    var saveFile1: File = saveFile
    var resolvedFileName: String = finalFileName
    // A new name is generated only when the path already exists; otherwise the file and name pass
    // through unchanged.
    if (sam.exists(saveFile1.getAbsolutePath())) {
        val uniqueFileName: String = FileNameUtils.generateUniqueFileName(saveFile1.getAbsolutePath())
        saveFile1 = File(uniqueFileName)
        // Name comes from the generated path, so the returned name and file always match.
        resolvedFileName = saveFile1.getName()
    }
    return Pair<File, String>(saveFile1, resolvedFileName)
}
