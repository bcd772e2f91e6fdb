/*
 * Contract for path-based file work that SafDelegate implements. Each call picks a granted
 * document tree or java.io by path. A permission request stores a SafCallback, and the host must
 * pass its activity results to onActivityResult.
 */
package com.code.app.safhelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.storage.tree.DocumentTreeHelper
import callback.SafCallback
import files.OpenedFile
import java.io.File

/** File access that goes through a granted document tree where one covers the path, else through java.io. */
interface FileManager {
    /**
     * Returns true when the request code belonged to the file manager and was handled. Returns
     * false to let other handlers take it.
     */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean
    /**
     * With forceChooseFolder the folder picker opens at once. Otherwise the existing storage check
     * runs first.
     */
    fun requestPermission(activity: FragmentActivity, forceChooseFolder: Boolean, safCallback: SafCallback?)
    fun exists(filePath: String): Boolean
    fun openFile(context: Context, filePath: String): OpenedFile
    fun isFileAccessible(context: Context, filePath: String): Boolean
    /**
     * With exactFile a missing file is created. Without it, a missing file gives null.
     */
    fun createUri(context: Context, filePath: String, exactFile: Boolean): Uri?
    fun moveFile(context: Context, sourcePath: String, targetPath: String): Boolean
    fun renameFile(context: Context, sourceFile: File, targetFile: File): Boolean
    fun ensureFolder(context: Context, folder: File): Boolean
    fun ensureFolder(context: Context, folder: String): Boolean
    fun deleteFile(context: Context, file: File): Boolean
    fun deleteFile(context: Context, filePath: String): Boolean
    fun getFileSize(filePath: String): Long
    /**
     * Exposes the tree lookup that decides, for each operation, which route a path takes.
     */
    fun getDocumentTree(context: Context?, path: String?): DocumentTreeHelper
}
