// Fetch2 `requests` table adapters (delete, update) of the R8-merged RequestAdapter; the Fetch2 engine is a
// stand-in, nothing of the app uses them (out.txt).
package app.download.db

import dbadapter.EntityAdapter
import dbstatement.SqlStatement
import io.reactivex.rxjava3.internal.operators.observable.h_2

/**
 * Binds a DownloadInfo into one of two statements on the `requests` table, chosen by mode: 0
 * deletes the row with that id, and 1 rewrites every column of that row. The parameter indexes
 * used in bind must line up with the placeholders that createQuery returns for the same mode.
 */
class RequestAdapterLib(@JvmField val mode: Int) : EntityAdapter() {
    /**
     * Picks mode 1, so instances built this way produce the full-row update.
     */
    constructor(holder: MultiTypeHolder) : this(1)

    override fun bind(stmt: SqlStatement, item: Any) {
        when (mode) {
            // Mode 0 has a single placeholder, the `_id` in the WHERE clause.
            0 -> stmt.bindLong(1, (item as DownloadInfo).getId().toLong())
            1 -> {
                val entity = item as DownloadInfo
                stmt.bindLong(1, entity.getId().toLong())
                // A nullable text column is bound as SQL NULL when its getter returns null, and as
                // a string otherwise. The same pattern repeats for url, file and tag.
                if (entity.getNamespace() == null) stmt.bindNull(2) else stmt.bindString(2, entity.getNamespace())
                if (entity.getUrl() == null) stmt.bindNull(3) else stmt.bindString(3, entity.getUrl())
                if (entity.getFile() == null) stmt.bindNull(4) else stmt.bindString(4, entity.getFile())
                stmt.bindLong(5, entity.getGroup().toLong())
                // Priority, status, error, network type and enqueue action are each stored as the
                // integer in their value property.
                stmt.bindLong(6, entity.getPriority().value.toLong())
                stmt.bindString(7, h_2.x(entity.getHeaders()))
                stmt.bindLong(8, entity.getDownloaded())
                stmt.bindLong(9, entity.getTotal())
                stmt.bindLong(10, entity.getStatus().value.toLong())
                stmt.bindLong(11, entity.getError().value.toLong())
                stmt.bindLong(12, entity.getNetworkType().value.toLong())
                stmt.bindLong(13, entity.getCreated())
                if (entity.getTag() == null) stmt.bindNull(14) else stmt.bindString(14, entity.getTag())
                stmt.bindLong(15, entity.getEnqueueAction().value.toLong())
                stmt.bindLong(16, entity.getIdentifier())
                stmt.bindLong(17, if (entity.getDownloadOnEnqueue()) 1L else 0L)
                stmt.bindString(18, h_2.r(entity.getExtras()))
                stmt.bindLong(19, entity.getAutoRetryMaxAttempts().toLong())
                stmt.bindLong(20, entity.getAutoRetryAttempts().toLong())
                // Parameters 1 to 20 follow the SET list in order, and parameter 21 repeats the id
                // for the WHERE clause. Inserting a column in the middle shifts every later index,
                // including this one.
                stmt.bindLong(21, entity.getId().toLong())
            }
        }
    }

    override fun createQuery(): String {
        return when (mode) {
            0 -> "DELETE FROM `requests` WHERE `_id` = ?"
            1 -> "UPDATE OR REPLACE `requests` SET `_id` = ?,`_namespace` = ?,`_url` = ?,`_file` = ?,`_group` = ?,`_priority` = ?,`_headers` = ?,`_written_bytes` = ?,`_total_bytes` = ?,`_status` = ?,`_error` = ?,`_network_type` = ?,`_created` = ?,`_tag` = ?,`_enqueue_action` = ?,`_identifier` = ?,`_download_on_enqueue` = ?,`_extras` = ?,`_auto_retry_max_attempts` = ?,`_auto_retry_attempts` = ? WHERE `_id` = ?"
            else -> ""
        }
    }
}
