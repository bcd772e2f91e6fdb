package documents

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import app.storage.tree.DocumentTreeHelper
import app.support.StorageUtils
import java.io.File

/** Maps folder paths to the external-storage document trees that the user granted. */
object DocumentTrees {
    private const val AUTHORITY = "com.android.externalstorage.documents"

    /** The granted (persisted, writable) tree whose folder holds [path], the deepest one if several do. */
    @JvmStatic
    fun fromPath(context: Context?, path: String?): DocumentTreeHelper {
        if (context == null || path == null) return DocumentTreeHelper(null, null)
        var best = DocumentTreeHelper(null, null)
        for (perm in context.contentResolver.persistedUriPermissions) {
            if (!perm.isWritePermission) continue
            val root = pathOf(context, perm.uri) ?: continue
            val holds = path == root || path.startsWith(root.trimEnd('/') + "/")
            if (holds && root.length > (best.first?.length ?: -1)) best = DocumentTreeHelper(root, perm.uri)
        }
        return best
    }

    /** Folder path of a tree uri, e.g. tree/primary:Download -> <external storage>/Download. */
    @JvmStatic
    fun pathOf(context: Context, treeUri: Uri): String? {
        val docId = try {
            DocumentsContract.getTreeDocumentId(treeUri)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val volume = docId.substringBefore(':')
        val relative = docId.substringAfter(':', "").trim('/')
        val root = if (volume.equals("primary", true)) Environment.getExternalStorageDirectory().absolutePath
        else StorageUtils.getExternalStorageRoots(context).firstOrNull { File(it).name.equals(volume, true) } ?: return null
        return if (relative.isEmpty()) root else "$root/$relative"
    }

    /** Tree uri of the folder [path], or null when the path is on no external volume. */
    @JvmStatic
    fun treeUriOf(context: Context, path: String): Uri? {
        val root = StorageUtils.findStorageRootFor(context, path) ?: return null
        val volume = if (root == Environment.getExternalStorageDirectory().absolutePath) "primary" else File(root).name
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, volume + ":" + path.removePrefix(root).trim('/'))
    }
}
