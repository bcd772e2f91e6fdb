/*
 * Serves "primary:" documents as plain files under external storage, so storage code can be tested
 * through DocumentsContract. Every entry point turns its uri into a document id with documentOf,
 * which for tree uris first demands a persisted write grant covering the tree, then maps that id
 * to a File. query answers a single document or a folder's children as cursor rows, and call
 * carries out create, rename and delete, returning the new document's uri within the same tree.
 */
package com.code.app.safhelper

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException

/**
 * Test host part (not app code): stands for Android's external-storage documents provider, which
 * Robolectric does not have (and whose ContentResolver cannot reach a DocumentsProvider's query). Document
 * "primary:<path>" is the file <external storage>/<path>. Like the system's URI permission check, a tree
 * answers only while the app holds a persisted grant covering it.
 */
class ExternalStorageDocuments : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"

        fun install(): ExternalStorageDocuments =
            Robolectric.buildContentProvider(ExternalStorageDocuments::class.java).create(AUTHORITY).get()

        fun treeUri(relative: String): Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:$relative")

        /**
         * Prefix match on a path boundary: "primary:Download" covers "primary:Download/Videos" but
         * not "primary:Downloads", and the root id "primary:", which ends in ':', covers every
         * primary document.
         */
        private fun covers(parent: String, child: String) =
            child == parent || child.startsWith(if (parent.endsWith(":")) parent else "$parent/")
    }

    private val root get() = Environment.getExternalStorageDirectory()

    private fun file(docId: String): File {
        // Only the primary volume exists here; any other id fails as a missing file.
        if (!docId.startsWith("primary:")) throw FileNotFoundException(docId)
        return File(root, docId.substringAfter(':'))
    }

    /**
     * Inverse of file(): the storage root itself maps to "primary:", and <root>/Download/a.mp4
     * maps to "primary:Download/a.mp4".
     */
    private fun idOf(file: File) = "primary:" + file.absolutePath.removePrefix(root.absolutePath).trim('/')

    /** The document a uri names, after the grant check for tree uris. */
    private fun documentOf(uri: Uri): String {
        if (!DocumentsContract.isTreeUri(uri)) return DocumentsContract.getDocumentId(uri)
        val tree = DocumentsContract.getTreeDocumentId(uri)
        // Only write grants count, so a read-only persisted grant leaves the tree refused.
        val granted = context!!.contentResolver.persistedUriPermissions.any {
            it.isWritePermission && covers(DocumentsContract.getTreeDocumentId(it.uri), tree)
        }
        if (!granted) throw SecurityException("Permission Denial: no grant for $uri")
        // A tree document uri has four path segments (tree, tree id, document, document id); a
        // bare tree uri has two and names the tree's own root.
        val doc = if (uri.pathSegments.size >= 4) DocumentsContract.getDocumentId(uri) else tree
        // Keeps a document uri from reaching outside the tree whose grant was just checked.
        if (!covers(tree, doc)) throw SecurityException("$doc is not in $tree")
        return doc
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val doc = documentOf(uri)
        val file = file(doc)
        // A children uri lists the folder; a missing path or a plain file gives an empty cursor
        // instead of an error.
        if (uri.lastPathSegment == "children") return rows(projection, file.listFiles()?.toList() ?: emptyList())
        if (!file.exists()) throw FileNotFoundException(doc)
        return rows(projection, listOf(file))
    }

    private fun mimeOf(f: File) = if (f.isDirectory) Document.MIME_TYPE_DIR
        else MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.extension) ?: "application/octet-stream"

    private fun rows(projection: Array<String>?, files: List<File>) = MatrixCursor(projection ?: arrayOf(
        Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
        Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED)).apply {
        for (f in files) {
            // Every row claims write, delete and rename support, and folders also claim child
            // creation.
            val flags = Document.FLAG_SUPPORTS_WRITE or Document.FLAG_SUPPORTS_DELETE or Document.FLAG_SUPPORTS_RENAME or
                (if (f.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else 0)
            // Columns left out of a caller's projection are skipped by MatrixCursor's add(column,
            // value).
            newRow().add(Document.COLUMN_DOCUMENT_ID, idOf(f)).add(Document.COLUMN_MIME_TYPE, mimeOf(f))
                .add(Document.COLUMN_DISPLAY_NAME, f.name).add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
        }
    }

    override fun getType(uri: Uri): String = mimeOf(file(documentOf(uri)))

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(documentOf(uri)), ParcelFileDescriptor.parseMode(mode))

    /** DocumentsContract.createDocument / deleteDocument / renameDocument arrive here. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        @Suppress("DEPRECATION")
        val uri = extras?.getParcelable<Uri>("uri") ?: return null
        val f = file(documentOf(uri))
        val made = when (method) {
            "android:createDocument" -> File(f, extras.getString(Document.COLUMN_DISPLAY_NAME)!!).also {
                // The uri names the parent; a folder mime type makes a directory, any other type
                // an empty file.
                if (extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR) it.mkdirs() else it.createNewFile()
            }
            "android:renameDocument" -> File(f.parentFile, extras.getString(Document.COLUMN_DISPLAY_NAME)!!).also { f.renameTo(it) }
            "android:deleteDocument" -> { f.deleteRecursively(); return Bundle() }
            else -> return null
        }
        // The result is built on the caller's tree uri, so later calls on it pass the same grant
        // check.
        return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, idOf(made))) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
