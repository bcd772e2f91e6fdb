/*
 * Function object with two unrelated branches chosen by the constructor. Mode 0 takes a
 * connection, selects from the requests table by _file and maps at most one row into a
 * DownloadInfo; it returns null when the e0() check is false. Mode 1 takes a line of text and
 * combines it with the stored value, treating lines that pass the check at the branch's start
 * differently from the rest.
 */
package app.download.db

import app.download.types.DownloadConverters

class RequestByFileQuery private constructor(
    private val mode: Int,
    private val value: String?,
) : (Any?) -> Any? {

    /**
     * Mode 0 accepts a null file value; invoke chooses a separate binding call for that case.
     */
    constructor(holder: MultiTypeHolder, value: String?) : this(0, value)

    /**
     * Mode 1 needs a non-null value, which invoke later asserts with !!.
     */
    constructor(value: String) : this(1, value)

    override fun invoke(input: Any?): Any? {
        return when (mode) {
            0 -> {
                val statement = (input as I0.a_2).m0("SELECT * FROM requests WHERE _file = ?")
                try {
                    val file = value
                    // In SQL a comparison with NULL is never true, so if a NULL is bound here no
                    // row can match and the result is null.
                    if (file == null) statement.e(1) else statement.x(1, file)

                    val columnIndex = androidx.room.util.a_2.h(statement, "_id")
                    val columnIndex2 = androidx.room.util.a_2.h(statement, "_namespace")
                    val columnIndex3 = androidx.room.util.a_2.h(statement, "_url")
                    val columnIndex4 = androidx.room.util.a_2.h(statement, "_file")
                    val columnIndex5 = androidx.room.util.a_2.h(statement, "_group")
                    val columnIndex6 = androidx.room.util.a_2.h(statement, "_priority")
                    val columnIndex7 = androidx.room.util.a_2.h(statement, "_headers")
                    val columnIndex8 = androidx.room.util.a_2.h(statement, "_written_bytes")
                    val columnIndex9 = androidx.room.util.a_2.h(statement, "_total_bytes")
                    val columnIndex10 = androidx.room.util.a_2.h(statement, "_status")
                    val columnIndex11 = androidx.room.util.a_2.h(statement, "_error")
                    val columnIndex12 = androidx.room.util.a_2.h(statement, "_network_type")
                    val columnIndex13 = androidx.room.util.a_2.h(statement, "_created")
                    val columnIndex14 = androidx.room.util.a_2.h(statement, "_tag")
                    val columnIndex15 = androidx.room.util.a_2.h(statement, "_enqueue_action")
                    val columnIndex16 = androidx.room.util.a_2.h(statement, "_identifier")
                    val columnIndex17 = androidx.room.util.a_2.h(statement, "_download_on_enqueue")
                    val columnIndex18 = androidx.room.util.a_2.h(statement, "_extras")
                    val columnIndex19 = androidx.room.util.a_2.h(statement, "_auto_retry_max_attempts")
                    val columnIndex20 = androidx.room.util.a_2.h(statement, "_auto_retry_attempts")

                    var info: DownloadInfo? = null
                    if (statement.e0()) {
                        // Only one row is mapped, with no loop, so if several requests share the
                        // same file only the first row returned is used.
                        val req = DownloadInfo()
                        // id
                        req.id = statement.getLong(columnIndex).toInt()
                        // namespace
                        req.namespace = if (statement.isNull(columnIndex2)) null else statement.Q(columnIndex2)
                        // url
                        req.url = if (statement.isNull(columnIndex3)) null else statement.Q(columnIndex3)
                        // file
                        req.file = if (statement.isNull(columnIndex4)) null else statement.Q(columnIndex4)
                        // group
                        req.group = statement.getLong(columnIndex5).toInt()
                        // priority
                        val priority = statement.getLong(columnIndex6).toInt()
                        // Stored integers for priority, status, error, network type and enqueue
                        // action are turned back into their types through DownloadConverters, so
                        // these conversions must mirror how the values were written.
                        req.priority = DownloadConverters.priorityOf(priority)
                        // headers
                        req.headers = io.reactivex.rxjava3.internal.operators.observable.h_2.s(
                            if (statement.isNull(columnIndex7)) null else statement.Q(columnIndex7)
                        )
                        // written_bytes
                        req.writtenBytes = statement.getLong(columnIndex8)
                        // total_bytes
                        req.totalBytes = statement.getLong(columnIndex9)
                        // status
                        val status = statement.getLong(columnIndex10).toInt()
                        req.status = DownloadConverters.statusOf(status)
                        // error
                        val error = statement.getLong(columnIndex11).toInt()
                        req.error = DownloadConverters.errorOf(error)
                        // network_type
                        val networkType = statement.getLong(columnIndex12).toInt()
                        req.networkType = DownloadConverters.networkTypeOf(networkType)
                        // created
                        req.created = statement.getLong(columnIndex13)
                        // tag
                        req.tag = if (statement.isNull(columnIndex14)) null else statement.Q(columnIndex14)
                        // enqueue_action
                        val enqueueAction = statement.getLong(columnIndex15).toInt()
                        req.enqueueAction = DownloadConverters.enqueueActionOf(enqueueAction)
                        // identifier
                        req.identifier = statement.getLong(columnIndex16)
                        // download_on_enqueue
                        req.downloadOnEnqueue = statement.getLong(columnIndex17).toInt() != 0
                        // extras
                        val raw = if (statement.isNull(columnIndex18)) null else statement.Q(columnIndex18)
                        req.extras = io.reactivex.rxjava3.internal.operators.observable.h_2.q(raw)
                        // auto retry
                        req.autoRetryMaxAttempts = statement.getLong(columnIndex19).toInt()
                        req.autoRetryAttempts = statement.getLong(columnIndex20).toInt()
                        // info stays null unless the row branch ran, and that null is what the
                        // caller receives for a missing file.
                        info = req
                    }
                    info
                } finally {
                    // The statement is closed in finally, whether mapping succeeds or a column
                    // read throws.
                    statement.close()
                }
            }
            else -> {
                // Non-blank lines get the indent in front; blank lines shorter than the indent become the indent
                var line = input as String
                // value!! cannot fail through the String constructor, because that is the only
                // constructor that selects mode 1.
                val indent = value!!
                if (Pa.j.X(line)) {
                    // For example, with a four-space indent, a two-character line that passes the
                    // check becomes the four-space indent, while a six-character one is kept
                    // unchanged.
                    if (line.length < indent.length) {
                        line = indent
                    }
                } else {
                    line = B.i_2.x(indent, line)
                }
                line
            }
        }
    }
}
