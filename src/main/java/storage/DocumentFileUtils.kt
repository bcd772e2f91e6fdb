package storage

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import documents.DocumentTrees

object DocumentFileUtils {
    /** The granted tree holding [path], else the (not yet granted) tree of [path] itself; null off external storage. */
    @JvmStatic
    fun findDocumentFile(context: Context, path: String): DocumentFile? {
        val tree = DocumentTrees.fromPath(context, path).second ?: DocumentTrees.treeUriOf(context, path) ?: return null
        return DocumentFile.fromTreeUri(context, tree)
    }

    /**
     * The document of [path] inside the granted tree that holds it; null when no tree holds it or it is
     * missing and [create] is false. Missing folders are created, and the last name as a file unless [directory].
     */
    @JvmStatic
    fun findInTree(context: Context, path: String, create: Boolean, directory: Boolean): DocumentFile? {
        val tree = DocumentTrees.fromPath(context, path)
        var doc = DocumentFile.fromTreeUri(context, tree.second ?: return null) ?: return null
        val names = path.removePrefix(tree.first!!).split('/').filter { it.isNotEmpty() }
        names.forEachIndexed { i, name ->
            doc = doc.findFile(name) ?: when {
                !create -> return null
                i == names.lastIndex && !directory -> doc.createFile(mimeTypeOf(name), name)
                else -> doc.createDirectory(name)
            } ?: return null
        }
        return doc
    }

    @JvmStatic
    fun mimeTypeOf(name: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
            ?: "application/octet-stream"
}
