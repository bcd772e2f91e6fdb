/*
 * Runs one of several zero-argument actions chosen by kind, each returning Unit. Kind 0 dismisses
 * the Dialog held by a PlaybackHelper, kind 2 prunes persisted read-write storage grants for a
 * Context, and any other value calls target as a function unless it is null.
 */
package app.gallery

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.support.StorageUtils
import documents.DocumentTrees
import logging.RxLogger
/** Executes the wrapped operation when dispatched. */
class DispatchCallable(
    val target: Any?,
    val kind: Int,
) : Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val helper = target as PlaybackHelper
            try {
                (helper.extra as Dialog).dismiss()
            } catch (t: Throwable) {
                // Failures while casting or dismissing are printed and swallowed, so this branch
                // does not propagate them.
                t.printStackTrace()
            }
            Unit
        }
        2 -> {
            val context = target as Context
            val contentResolver = context.contentResolver
            val uriPermissions: List<UriPermission> =
                StorageUtils.listPersistedUriPermissions(context)
                    .filter { it.isReadPermission && it.isWritePermission }
            val sourceUris: List<Uri> = uriPermissions.map { it.uri }
            val idMap = HashMap<String, Uri>()

            // Each read-write grant is resolved to a tree path. URIs that fail to resolve are
            // logged and dropped, and idMap keeps the last URI seen for each path.
            val possibleWritableTreeDocumentIds: List<String> = sourceUris.mapNotNull { uri ->
                val treeDocumentUri: Uri? = try {
                    DocumentFile.fromTreeUri(context, uri)?.uri
                } catch (throwable: Throwable) {
                    RxLogger.logError(throwable)
                    null
                }

                treeDocumentUri?.let {
                    DocumentTrees.pathOf(context, it)
                }?.also { id ->
                    idMap[id] = uri
                }
            }.distinct()

            // Paths lying below another granted path are covered by that grant already
            val redundantIds = possibleWritableTreeDocumentIds.filter { docId ->
                possibleWritableTreeDocumentIds.any { otherId ->
                    val pathA = docId.split("/")
                    val pathB = otherId.split("/")

                    // Paths are compared component by component: a/b/c lies below a/b because a
                    // and b match and 2 < 3, while a/bc does not, since bc differs from b.
                    docId != otherId &&
                        pathB.zip(pathA).all { (a, b) -> a == b } &&
                        pathB.size < pathA.size
                }
            }

            if (redundantIds.isNotEmpty()) {
                // Only the nested grants are released, so the shallowest grant covering them stays
                // in place.
                redundantIds.mapNotNull { idMap[it] }.forEach { uri ->
                    contentResolver.releasePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    RxLogger.log("released grant " + uri)
                }
            }

            Unit
        }
        else -> {
            (target as Function0<*>?)?.invoke()
            Unit
        }
    }
}
