/*
 * Implements FileManager: every operation first asks DocumentTrees whether a granted tree covers
 * the path. Covered paths go through DocumentFile, and the rest through java.io. requestPermission
 * stores a single SafCallback and then either opens the tree picker or launches the storage check.
 * onActivityResult persists a picked tree, records its path and DocumentFile, and reruns the
 * check. notifyResult clears the stored callback before calling it, so each request is answered at
 * most once. Each new delegate also replaces the companion's instance.
 */
package com.code.app.safhelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import androidx.appcompat.app.AlertDialog
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.gallery.DispatchCallable
import app.storage.tree.DocumentTreeHelper
import app.support.StorageUtils
import callback.SafCallback
import com.code.app.R
import documents.DocumentTrees
import files.OpenedFile
import kotlinx.coroutines.launch
import storage.DocumentFileUtils
import java.io.File
import java.io.IOException

/**
 * The Storage Access Framework side of [SafManager]: asks for a folder through the tree picker, keeps the
 * grant, and does file work through the granted tree that holds a path (plain java.io elsewhere).
 */
class SafDelegate(val context: Context) : FileManager {
    /**
     * Set from the picker's result, and cleared again by release.
     */
    var documentTree: DocumentFile? = null
    /**
     * Starts at the external storage root and is replaced by the picked tree's path when that path
     * resolves. On success it is the value handed to the callback.
     */
    var requestPath: String = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Holds only one pending callback. A newer request overwrites an unanswered one.
     */
    private var safCallback: SafCallback? = null

    init {
        // The most recently built delegate becomes the shared instance.
        instance = this
    }

    /**
     * Goes through SafManagerProvider rather than returning this.
     */
    fun provide(): FileManager = SafManagerProvider.getInstance(context)

    fun release() {
        // With the callback gone, a late notifyResult returns early without calling anything.
        safCallback = null
        documentTree = null
    }

    override fun requestPermission(activity: FragmentActivity, forceChooseFolder: Boolean, safCallback: SafCallback?) {
        this.safCallback = safCallback
        // Forcing opens the picker at requestPath. Otherwise the check runs with
        // fromActivityResult false.
        if (forceChooseFolder) grantAccess(activity, requestPath) else check(activity, false)
    }

    /** Explains why the folder is needed; its button opens the picker ([grantAccess]). */
    fun requestAccess(activity: FragmentActivity, path: String) {
        val dialog = StorageUtils.createDialog(activity, null) {
            message = activity.getString(R.string.saf_access_message, path)
            positiveButton(R.string.saf_access_grant, null)
            // Leaving the dialog through its callback counts as a refusal.
            callback = { notifyResult(this@SafDelegate, false) }
        }
        // Setting the listener on the button itself replaces the default one. A press therefore no
        // longer closes the dialog on its own.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(SafClickListener(this, activity, path, dialog, 0))
    }

    fun grantAccess(activity: FragmentActivity, path: String) {
        // The persistable flag is needed for takePersistableUriPermission in onActivityResult. The
        // prefix flag extends the grant to documents under the tree.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        val tree = DocumentTrees.treeUriOf(context, path)
        // EXTRA_INITIAL_URI exists from API 26. It is added only when the path maps to a known
        // tree.
        if (tree != null && Build.VERSION.SDK_INT >= 26) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)))
        }
        // The answer returns through onActivityResult under REQUEST_TREE.
        activity.startActivityForResult(intent, REQUEST_TREE)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val host = activity as? FragmentActivity
        when (requestCode) {
            REQUEST_TREE -> {
                val tree = data?.data
                // A cancel, a missing uri or a host that is not a FragmentActivity reports
                // refusal. The code still counts as handled, so it returns true.
                if (resultCode != Activity.RESULT_OK || tree == null || host == null) {
                    notifyResult(this, false)
                    return true
                }
                // Keeps the read and write grant after the app restarts.
                context.contentResolver.takePersistableUriPermission(
                    tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // Grants that lie inside another granted folder are no longer needed.
                DispatchCallable(context, 2).invoke()
                // When the tree's path cannot be resolved, the previous requestPath stays.
                DocumentTrees.pathOf(context, tree)?.let { requestPath = it }
                documentTree = DocumentFile.fromTreeUri(context, tree)
                check(host, true)
            }
            // Returning from the storage request reruns the check. Without a usable host, it
            // reports refusal.
            REQUEST_STORAGE -> if (host == null) notifyResult(this, false) else check(host, true)
            else -> return false
        }
        return true
    }

    private fun check(activity: FragmentActivity, fromActivityResult: Boolean) {
        // Bound to the activity's lifecycleScope, so the check is cancelled if the activity is
        // destroyed.
        activity.lifecycleScope.launch { checkStoragePermission(this@SafDelegate, activity, fromActivityResult) }
    }

    /**
     * True when a granted tree covers the path, which selects the DocumentFile route.
     */
    private fun inTree(path: String) = DocumentTrees.fromPath(context, path).second != null

    /**
     * With both flags false this is a lookup only, and a missing document gives null.
     */
    private fun document(path: String, create: Boolean = false, directory: Boolean = false) =
        DocumentFileUtils.findInTree(context, path, create, directory)

    override fun exists(filePath: String): Boolean =
        if (inTree(filePath)) document(filePath)?.exists() == true else File(filePath).exists()

    /**
     * Tree paths count as accessible without further checks. For others, the walk climbs to the
     * nearest existing ancestor and tests whether it is writable. Example: for /a/b/c.txt with
     * only /a present, the answer is /a.canWrite(). With no existing ancestor the result is false.
     */
    override fun isFileAccessible(context: Context, filePath: String): Boolean {
        if (inTree(filePath)) return true
        var file: File? = File(filePath)
        while (file != null && !file.exists()) file = file.parentFile
        return file?.canWrite() == true
    }

    /** Uri of the file at [filePath]; with [exactFile] a missing file (and its folders) is created, else null. */
    override fun createUri(context: Context, filePath: String, exactFile: Boolean): Uri? {
        // In a tree, exactFile doubles as the create flag.
        if (inTree(filePath)) return document(filePath, exactFile)?.uri
        val file = File(filePath)
        if (!file.exists()) {
            // Example: a missing file with exactFile false gives null. With exactFile true,
            // parents are made first. If createNewFile then fails, the result is null.
            if (!exactFile) return null
            file.parentFile?.mkdirs()
            if (!file.createNewFile()) return null
        }
        return Uri.fromFile(file)
    }

    @Throws(IOException::class)
    override fun openFile(context: Context, filePath: String): OpenedFile {
        // Creates the file if missing and opens it read-write. Either step failing throws
        // IOException.
        val uri = createUri(context, filePath, true) ?: throw IOException("Could not create $filePath")
        val descriptor = context.contentResolver.openFileDescriptor(uri, "rw") ?: throw IOException("Could not open $filePath")
        return OpenedFile(uri, descriptor)
    }

    /** Moves a plain file (e.g. a temp file of the app) to [targetPath], into a granted tree if one holds it. */
    override fun moveFile(context: Context, sourcePath: String, targetPath: String): Boolean = try {
        val source = File(sourcePath)
        if (!inTree(targetPath)) {
            val target = File(targetPath)
            target.parentFile?.mkdirs()
            // A rename is tried first. If it fails, the file is copied with overwrite, and success
            // then also requires deleting the source.
            source.renameTo(target) || (source.copyTo(target, true).exists() && source.delete())
        } else {
            val uri = createUri(context, targetPath, true) ?: throw IOException("Could not create $targetPath")
            // Mode "wt" truncates existing content, so a shorter source leaves no old tail behind.
            val out = context.contentResolver.openOutputStream(uri, "wt") ?: throw IOException("Could not open $targetPath")
            // use closes both streams even when the copy throws.
            out.use { o -> source.inputStream().use { it.copyTo(o) } }
            source.delete()
        }
    } catch (e: Exception) {
        // Any failure is logged and reported as false. A failure before the delete step leaves the
        // source in place.
        logging.RxLogger.logError(e)
        false
    }

    /**
     * A tree rename sets only the display name targetFile.name. The target's folder is not used.
     */
    override fun renameFile(context: Context, sourceFile: File, targetFile: File): Boolean =
        if (inTree(sourceFile.absolutePath)) document(sourceFile.absolutePath)?.renameTo(targetFile.name) == true
        else sourceFile.renameTo(targetFile)

    override fun ensureFolder(context: Context, folder: File): Boolean = ensureFolder(context, folder.absolutePath)

    /**
     * A folder that already exists counts as success.
     */
    override fun ensureFolder(context: Context, folder: String): Boolean =
        if (inTree(folder)) document(folder, create = true, directory = true) != null
        else File(folder).let { it.isDirectory || it.mkdirs() }

    override fun deleteFile(context: Context, file: File): Boolean = deleteFile(context, file.absolutePath)

    /**
     * Outside a tree a folder is removed with its contents. A missing path gives false.
     */
    override fun deleteFile(context: Context, filePath: String): Boolean =
        if (inTree(filePath)) document(filePath)?.delete() == true
        else File(filePath).let { it.exists() && it.deleteRecursively() }

    /**
     * A missing tree document gives 0, as File.length does for a missing file.
     */
    override fun getFileSize(filePath: String): Long =
        if (inTree(filePath)) document(filePath)?.length() ?: 0L else File(filePath).length()

    override fun getDocumentTree(context: Context?, path: String?): DocumentTreeHelper = DocumentTrees.fromPath(context, path)

    companion object {
        // onActivityResult tells the two requests apart by these two distinct codes.
        const val REQUEST_STORAGE = 3930
        const val REQUEST_TREE = 3931

        /** The live delegate; MainActivity releases it when it goes away. */
        @JvmField
        var instance: SafDelegate? = null

        /** Hands the pending callback the granted path, or "" when access was refused. */
        @JvmStatic
        fun notifyResult(delegate: SafDelegate, granted: Boolean) {
            val callback = delegate.safCallback ?: return
            // The callback is cleared before it is called, so a request made inside the callback
            // is not wiped afterwards.
            delegate.safCallback = null
            // An empty string signals refusal. A grant passes requestPath.
            callback(if (granted) delegate.requestPath else "")
        }
    }
}
