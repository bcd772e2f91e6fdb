/*
 * Wraps one write of a DownloadInfo as a function of a connection, with mode choosing the path.
 * Mode 0 and the default branch hand the info to one of the holder's two EntityWriteAdapters and
 * return null. Mode 1 runs the requests insert itself, binding through the holder's RequestBinder,
 * and returns the new row id or -1.
 */
package app.download.db

class RequestInsertion(
    private val holder: MultiTypeHolder,
    private val info: DownloadInfo,
    private val mode: Int,
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        return when (mode) {
            0 -> {
                val connection = input as I0.a_2
                (holder.secondEntityAdapter as EntityWriteAdapter).handle(connection, info)
                null
            }
            1 -> {
                val connection = input as I0.a_2
                val binder = holder.requestBinder as RequestBinder
                // use closes the statement even if binding or stepping throws.
                connection.m0("INSERT OR ABORT INTO `requests` (`_id`,`_namespace`,`_url`,`_file`,`_group`,`_priority`,`_headers`,`_written_bytes`,`_total_bytes`,`_status`,`_error`,`_network_type`,`_created`,`_tag`,`_enqueue_action`,`_identifier`,`_download_on_enqueue`,`_extras`,`_auto_retry_max_attempts`,`_auto_retry_attempts`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").use { statement ->
                    binder.bindStatement(statement, info)
                    statement.e0()
                }
                // -1 when nothing was inserted, otherwise the new row id
                val rowId: Long
                if (androidx.room.util.a_2.k(connection) == 0) {
                    rowId = -1L
                } else {
                    // last_insert_rowid() is kept per connection, so it must run on this same
                    // connection right after the insert.
                    rowId = connection.m0("SELECT last_insert_rowid()").use { statement ->
                        statement.e0()
                        statement.getLong(0)
                    }
                }
                rowId
            }
            else -> {
                val connection = input as I0.a_2
                (holder.firstEntityAdapter as EntityWriteAdapter).handle(connection, info)
                null
            }
        }
    }
}
