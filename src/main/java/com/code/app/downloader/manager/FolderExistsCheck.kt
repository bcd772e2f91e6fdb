/*
 * Reports whether FileManager sees the folder's absolute path as existing.
 */
package com.code.app.downloader.manager

import com.code.app.safhelper.FileManager
import java.io.File

class FolderExistsCheck(
    private val fileManager: FileManager,
    private val folder: File
) {
    suspend operator fun invoke(): Boolean {
        return fileManager.exists(folder.absolutePath)
    }
}
