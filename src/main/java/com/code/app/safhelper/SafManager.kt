/*
 * Serves file operations on paths by passing each FileManager call to a SafDelegate built from the
 * application context. Every forwarding call goes through requireDelegate, so init must run first
 * or the call throws IllegalStateException. setDefaultPath and getAvailableSpace cast the delegate
 * to SafDelegate to reach its request path, document tree and context. getAvailableSpace tries
 * three free-space lookups in turn and throws only when all of them fail. deInit releases the
 * delegate but leaves the field set, so later calls still reach the released delegate.
 */
package com.code.app.safhelper

import callback.SafCallback
import app.storage.tree.DocumentTreeHelper
import documents.DocumentTrees
import files.OpenedFile
import androidx.fragment.app.FragmentActivity
import logging.RxLogger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.StatFs
import android.system.Os

import java.io.File
import java.io.IOException

class SafManager(private val context: Context) : FileManager {

    private var delegate: SafDelegate? = null

    /**
     * Typed as FileManager, so code that needs SafDelegate members has to cast the result.
     */
    private val requireDelegate: FileManager
        get() = delegate ?: throw IllegalStateException(
            "You need to initialize SAM first. Call 'initWith' or 'initWithPermissionRequest' to init."
        )

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return requireDelegate.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun requestPermission(activity: FragmentActivity, forceChooseFolder: Boolean, safCallback: SafCallback?) {
        requireDelegate.requestPermission(activity, forceChooseFolder, safCallback)
    }

    override fun exists(filePath: String): Boolean {
        return requireDelegate.exists(filePath)
    }

    @Throws(java.io.IOException::class)
    override fun openFile(context: Context, filePath: String): OpenedFile {
        return requireDelegate.openFile(context, filePath)
    }

    override fun isFileAccessible(context: Context, filePath: String): Boolean {
        return requireDelegate.isFileAccessible(context, filePath)
    }

    override fun createUri(context: Context, filePath: String, exactFile: Boolean): Uri? {
        return requireDelegate.createUri(context, filePath, exactFile)
    }

    override fun moveFile(context: Context, sourcePath: String, targetPath: String): Boolean {
        return requireDelegate.moveFile(context, sourcePath, targetPath)
    }

    override fun renameFile(context: Context, sourceFile: File, targetFile: File): Boolean {
        return requireDelegate.renameFile(context, sourceFile, targetFile)
    }

    /**
     * The File overloads reduce to the absolute path and reuse the String overloads, so path
     * handling stays in one place.
     */
    override fun ensureFolder(context: Context, folder: File): Boolean {
        return ensureFolder(context, folder.absolutePath)
    }

    override fun deleteFile(context: Context, file: File): Boolean {
        return deleteFile(context, file.absolutePath)
    }

    override fun ensureFolder(context: Context, folder: String): Boolean {
        return requireDelegate.ensureFolder(context, folder)
    }

    override fun deleteFile(context: Context, filePath: String): Boolean {
        return requireDelegate.deleteFile(context, filePath)
    }

    override fun getFileSize(filePath: String): Long {
        return requireDelegate.getFileSize(filePath)
    }

    /**
     * Returns the bytes free on the volume that holds filePath, or throws the last recorded
     * failure when no lookup gives a non-negative value.
     */
    fun getAvailableSpace(filePath: String): Long {
        val safDelegate = requireDelegate as SafDelegate
        val appContext = safDelegate.context

        // First try StatFs directly on the path
        var freeSpace: Long? = null
        var thr: Throwable? = null

        try {
            freeSpace = StatFs(filePath).availableBytes
        } catch (e: Exception) {
            thr = e
            RxLogger.logError(e)
        }

        // A negative result counts as a failure, just like an exception, and hands over to the
        // next lookup.
        if (freeSpace == null || freeSpace < 0) {

            val packagePath = "/Android/data/" + appContext.packageName
            val di = appContext.externalCacheDirs
            // Splitting a cache dir such as /storage/sdcard1/Android/data/<package>/cache on
            // /Android/data/<package> gives [/storage/sdcard1, /cache]. A filePath that starts
            // with /storage/sdcard1 is then measured through that cache dir.
            appRoot@ for (externalCacheDir in di) {

                // externalCacheDirs has a null entry for a storage volume that is not available.
                if (externalCacheDir == null) continue
                val absolutePath = externalCacheDir.absolutePath!!
                val splitIndex = absolutePath.split(packagePath).toTypedArray()

                if (splitIndex.size > 1 && filePath.startsWith(splitIndex.first())) {
                    // We found the file in this external cache directory
                    try {
                        freeSpace = StatFs(absolutePath).availableBytes
                    } catch (e: Exception) {
                        thr = e
                        RxLogger.logError(e)
                    }

                    // Only the first matching directory is tried, even if its StatFs call failed.
                    break@appRoot
                }
            }
        }

        if (freeSpace == null || freeSpace < 0) {
            // Fall back to the file system stats of a descriptor opened through the content resolver
            var pfd: ParcelFileDescriptor? = null
            try {
                // Opens the exact file through the content resolver so fstatvfs can read the file
                // system behind the descriptor. For example, 1000 available blocks of 4096 bytes
                // give 4,096,000.
                val uri = safDelegate.createUri(appContext, filePath, true)
                    ?: throw IOException("Could not find $filePath")
                pfd = appContext.contentResolver.openFileDescriptor(uri, "r")!!

                val stat = Os.fstatvfs(pfd.fileDescriptor)
                freeSpace = (stat.f_bavail * stat.f_frsize)
            } catch (e: Throwable) {
                thr = e
                RxLogger.logError(e)
            } finally {

                // A close failure is only logged, so it cannot replace the result or the recorded
                // error.
                try {
                    pfd?.close()
                } catch (e: Throwable) {
                    RxLogger.logError(e)
                }
            }
        }

        if (freeSpace == null || freeSpace < 0) {
            // thr holds the failure from the last lookup that threw. If none threw, a generic
            // IOException is raised.
            throw thr ?: IOException("Could not get free space")
        }

        return freeSpace
    }

    /* Helper */

    private fun initDelegate() {
        // Any queued callback fails with a ClassCastException
        val iterator = SafManagerProvider.pendingCallbacks.iterator()
        if (iterator.hasNext()) {
            iterator.next()
            throw ClassCastException()
        }

        // Built from the application context, whatever context this manager was given.
        val delegate = SafDelegate(context.applicationContext)


        // Releases any previous delegate before replacing it, so repeated init calls leave one
        // live delegate.
        if (delegate != this.delegate) this.delegate?.release()
        this.delegate = delegate
    }

    fun init(context: Context, storagePath: String) {
        initDelegate()
    }

    /** The folder that the next [requestPermission] asks for. */
    fun setDefaultPath(activity: Activity, path: String) {
        val safDelegate = requireDelegate as SafDelegate
        safDelegate.requestPath = path
        // Clears the stored tree together with the new path, so no tree chosen earlier stays
        // paired with it.
        safDelegate.documentTree = null
    }

    /** Drops the pending request when the hosting activity goes away; file work goes on. */
    fun deInit() {
        delegate?.release()
    }

    /**
     * Builds the helper straight from the path without touching the delegate, so it works before
     * init.
     */
    override fun getDocumentTree(context: Context?, path: String?): DocumentTreeHelper {
        return DocumentTrees.fromPath(context, path)
    }
}
