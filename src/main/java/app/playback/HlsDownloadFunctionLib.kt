/*
 * When invoked with one argument, it runs the branch chosen by kind and returns that branch's
 * result, or null for any kind it does not handle. Kinds 2, 3 and 4 share one path: prepare a
 * statement on the SqlConnection, bind the status for 2 and 3, look up every column once, step
 * through the rows building one DownloadInfo each, and close the statement in finally. They differ
 * only in WHERE and ORDER BY. Kind 10 reads ints from a statement it is handed, and kind 22 only
 * narrows its argument's type. No state is kept between calls besides kind.
 */
package app.playback

import app.builders.ListAccumulator
import app.download.db.DownloadInfo
import app.download.model.EnumLookup
import app.download.model.Status
import app.sql.SqlConnection
import app.sql.SqlStatement

/**
 * Library internals R8 merged into HlsDownloadFunction (kept out of the build): Fetch2's
 * "requests" DAO queries (kinds 2-4), a Room id-list reader (10) and a coroutine cast (22).
 */
class HlsDownloadFunctionLib(val kind: Int) : (Any?) -> Any? {
    /**
     * p1 must match the kind: a SqlConnection for 2 to 4 and a SqlStatement for 10, because those
     * casts use as, which throws on null or on any other type. Kind 22 accepts anything.
     */
    override fun invoke(p1: Any?): Any? {
        // Every listed branch leaves through its own return, so the when's own value is used only
        // by else, which gives null for kinds such as 1 or 5.
        return when (kind) {
            // Kind 2 returns a new ArrayList on each call; an empty table, or no queued rows,
            // gives an empty list rather than null.
            2 -> {
                // The status is fixed here, so this branch only ever reads queued rows; changing
                // it changes the bound value and therefore what the WHERE clause matches.
                val status = Status.QUEUED
                val db = p1 as SqlConnection
                // Only rows whose _status equals the QUEUED code are returned. Higher _priority
                // comes first, and among equal priorities the most recently created comes first,
                // so a later request runs ahead of older ones at the same priority.
                val sql = "SELECT * FROM requests WHERE _status = ? ORDER BY _priority DESC, _created DESC"
                // prepare runs before the try, so if it throws there is no statement to close and
                // the finally is never reached.
                val cursor = db.prepare(sql)
                // The list exists before any row is read, so a query that steps zero times still
                // returns it, empty.
                val result = ArrayList<DownloadInfo>()
                // The try spans both the binding and the reading, so a failure in either still
                // passes through the close in finally before it leaves invoke.
                try {
                    run {
                        // status.value is the numeric code stored in the column, and a row matches
                        // only when its _status equals exactly this Int.
                        val statusValue = status.value
                        // Parameter indices are 1-based, so index 1 fills the single "?" in the
                        // WHERE clause. The value must be bound before the first step call, which
                        // is why the binding comes ahead of the column lookups and the loop.
                        cursor.bindInt(1, statusValue)
                    }
                    // The value got for each column name is kept and passed as the column argument
                    // to every getter below, so the names are looked up once per query rather than
                    // once per row.
                    run {
                        // Each lookup is keyed by the exact column name, so renaming a column
                        // means changing its string here and in the two other query branches.
                        val idInt = androidx.room.util.a_2.h(cursor, "_id")
                        val namespaceInt = androidx.room.util.a_2.h(cursor, "_namespace")
                        val urlInt = androidx.room.util.a_2.h(cursor, "_url")
                        val fileInt = androidx.room.util.a_2.h(cursor, "_file")
                        val groupInt = androidx.room.util.a_2.h(cursor, "_group")
                        val priorityInt = androidx.room.util.a_2.h(cursor, "_priority")
                        val headersInt = androidx.room.util.a_2.h(cursor, "_headers")
                        val writtenBytesInt = androidx.room.util.a_2.h(cursor, "_written_bytes")
                        val totalBytesInt = androidx.room.util.a_2.h(cursor, "_total_bytes")
                        val statusInt = androidx.room.util.a_2.h(cursor, "_status")
                        val errorInt = androidx.room.util.a_2.h(cursor, "_error")
                        val networkTypeInt = androidx.room.util.a_2.h(cursor, "_network_type")
                        val createdInt = androidx.room.util.a_2.h(cursor, "_created")
                        val tagInt = androidx.room.util.a_2.h(cursor, "_tag")
                        val enqueueActionInt = androidx.room.util.a_2.h(cursor, "_enqueue_action")
                        val identifierInt = androidx.room.util.a_2.h(cursor, "_identifier")
                        val downloadOnEnqueueInt = androidx.room.util.a_2.h(cursor, "_download_on_enqueue")
                        val extrasInt = androidx.room.util.a_2.h(cursor, "_extras")
                        val autoRetryMaxAttemptsInt = androidx.room.util.a_2.h(cursor, "_auto_retry_max_attempts")
                        val autoRetryAttemptsInt = androidx.room.util.a_2.h(cursor, "_auto_retry_attempts")
                        // The loop body runs once for each time step returns true; when there are
                        // no rows, no DownloadInfo is built.
                        while (cursor.step()) {
                            // Each row gets a fresh DownloadInfo filled through setters, so a
                            // field with no matching column keeps the value DownloadInfo starts
                            // with.
                            val item = DownloadInfo()
                            // The id is read as a Long and narrowed with toInt, which keeps only
                            // the low 32 bits: 5 stays 5, and 4294967301 also becomes 5.
                            val idObj = cursor.getLong(idInt).toInt()
                            item.setId(idObj)
                            // Nullable text columns are checked with isNull first, so a NULL
                            // _namespace sets null without calling getText; _url and _file follow
                            // the same rule.
                            val namespaceObj = if (cursor.isNull(namespaceInt)) null else cursor.getText(namespaceInt)
                            item.setNamespace(namespaceObj)
                            val urlObj = if (cursor.isNull(urlInt)) null else cursor.getText(urlInt)
                            item.setUrl(urlObj)
                            val fileObj = if (cursor.isNull(fileInt)) null else cursor.getText(fileInt)
                            item.setFile(fileObj)
                            // _group has no null check; its getLong value is narrowed to Int just
                            // as the id is.
                            val groupObj = cursor.getLong(groupInt).toInt()
                            item.setGroup(groupObj)
                            val priorityObj = cursor.getLong(priorityInt).toInt()
                            // The raw priority Int goes through EnumLookup.priorityOf before
                            // setPriority, so the item holds the converted value, not the column's
                            // number.
                            val priorityConverted = EnumLookup.priorityOf(priorityObj)
                            item.setPriority(priorityConverted)
                            val headersObj = if (cursor.isNull(headersInt)) null else cursor.getText(headersInt)
                            // The null check runs first, so a NULL column reaches the conversion
                            // as null rather than as text. Headers and extras go through different
                            // conversions, so keep each column paired with its own call.
                            val headersMap = io.reactivex.rxjava3.internal.operators.observable.h_2.s(headersObj)
                            item.setHeaders(headersMap)
                            // The byte counts stay Long with no narrowing and go straight to
                            // setDownloaded and setTotal.
                            val writtenBytesObj = cursor.getLong(writtenBytesInt)
                            item.setDownloaded(writtenBytesObj)
                            val totalBytesObj = cursor.getLong(totalBytesInt)
                            item.setTotal(totalBytesObj)
                            // The status column holds the numeric code that EnumLookup maps back
                            // to an enum. The WHERE clause matched Status.QUEUED.value in that
                            // same numeric form, so every row here has the queued code.
                            val statusObj = cursor.getLong(statusInt).toInt()
                            val statusConverted = EnumLookup.statusOf(statusObj)
                            item.setStatus(statusConverted)
                            // _error and _network_type, like _status, are stored numbers turned
                            // back into values by their own EnumLookup function, and swapping two
                            // of these calls would mix up the item's fields.
                            val errorObj = cursor.getLong(errorInt).toInt()
                            val errorConverted = EnumLookup.errorOf(errorObj)
                            item.setError(errorConverted)
                            val networkTypeObj = cursor.getLong(networkTypeInt).toInt()
                            val networkTypeConverted = EnumLookup.networkTypeOf(networkTypeObj)
                            item.setNetworkType(networkTypeConverted)
                            // The creation time is kept as a full Long and set unchanged; it is
                            // the same column the ORDER BY sorts on.
                            val createdObj = cursor.getLong(createdInt)
                            item.setCreated(createdObj)
                            // _tag is the last nullable text column, and a NULL tag reaches setTag
                            // as null.
                            val tagObj = if (cursor.isNull(tagInt)) null else cursor.getText(tagInt)
                            item.setTag(tagObj)
                            // _enqueue_action is narrowed to Int before EnumLookup.enqueueActionOf
                            // converts it.
                            val enqueueActionObj = cursor.getLong(enqueueActionInt).toInt()
                            val enqueueActionConverted = EnumLookup.enqueueActionOf(enqueueActionObj)
                            item.setEnqueueAction(enqueueActionConverted)
                            // _identifier stays a Long, unlike _id, which is narrowed to Int
                            // above.
                            val identifierObj = cursor.getLong(identifierInt)
                            item.setIdentifier(identifierObj)
                            // The flag is true for any nonzero Int after narrowing: 0 gives false,
                            // and 1 or -1 gives true.
                            val downloadOnEnqueueObj = cursor.getLong(downloadOnEnqueueInt).toInt() != 0
                            item.setDownloadOnEnqueue(downloadOnEnqueueObj)
                            // A NULL _extras column reaches its conversion as null, the same as
                            // headers do, and the result goes to setExtras.
                            val extrasObj = if (cursor.isNull(extrasInt)) null else cursor.getText(extrasInt)
                            val extrasMap = io.reactivex.rxjava3.internal.operators.observable.h_2.q(extrasObj)
                            item.setExtras(extrasMap)
                            // Both retry counters are narrowed to Int and set without conversion;
                            // the maximum and the current count come from separate columns.
                            val autoRetryMaxAttemptsObj = cursor.getLong(autoRetryMaxAttemptsInt).toInt()
                            item.setAutoRetryMaxAttempts(autoRetryMaxAttemptsObj)
                            val autoRetryAttemptsObj = cursor.getLong(autoRetryAttemptsInt).toInt()
                            item.setAutoRetryAttempts(autoRetryAttemptsObj)
                            // Rows are appended in the order the query returns them, so the list
                            // keeps the ORDER BY ordering.
                            result.add(item)
                        }
                    }
                } finally {
                    // close runs whether the loop finished or a getter or conversion threw, and
                    // the statement is not used after it.
                    cursor.close()
                }
                // The list is returned only after the finally has closed the statement.
                return result
            }
            // Kind 3 repeats kind 2's steps line for line; the row mapping is duplicated in kinds
            // 2, 3 and 4, so a change to one must be made in all three.
            3 -> {
                val status = Status.QUEUED
                val db = p1 as SqlConnection
                // This query differs from kind 2 only in _created ASC. Within one priority the
                // oldest queued request comes first here, while kind 2 puts the newest first. Rows
                // with a higher _priority still come first in both.
                val sql = "SELECT * FROM requests WHERE _status = ? ORDER BY _priority DESC, _created ASC"
                // As in kind 2, prepare sits outside the try, so nothing is closed if it throws.
                val cursor = db.prepare(sql)
                val result = ArrayList<DownloadInfo>()
                try {
                    run {
                        val statusValue = status.value
                        // The single placeholder is filled at index 1 before any step call, as in
                        // kind 2.
                        cursor.bindInt(1, statusValue)
                    }
                    // Columns are looked up by the same names as in kind 2, and the two branches
                    // must stay in step.
                    run {
                        val idInt = androidx.room.util.a_2.h(cursor, "_id")
                        val namespaceInt = androidx.room.util.a_2.h(cursor, "_namespace")
                        val urlInt = androidx.room.util.a_2.h(cursor, "_url")
                        val fileInt = androidx.room.util.a_2.h(cursor, "_file")
                        val groupInt = androidx.room.util.a_2.h(cursor, "_group")
                        val priorityInt = androidx.room.util.a_2.h(cursor, "_priority")
                        val headersInt = androidx.room.util.a_2.h(cursor, "_headers")
                        val writtenBytesInt = androidx.room.util.a_2.h(cursor, "_written_bytes")
                        val totalBytesInt = androidx.room.util.a_2.h(cursor, "_total_bytes")
                        val statusInt = androidx.room.util.a_2.h(cursor, "_status")
                        val errorInt = androidx.room.util.a_2.h(cursor, "_error")
                        val networkTypeInt = androidx.room.util.a_2.h(cursor, "_network_type")
                        val createdInt = androidx.room.util.a_2.h(cursor, "_created")
                        val tagInt = androidx.room.util.a_2.h(cursor, "_tag")
                        val enqueueActionInt = androidx.room.util.a_2.h(cursor, "_enqueue_action")
                        val identifierInt = androidx.room.util.a_2.h(cursor, "_identifier")
                        val downloadOnEnqueueInt = androidx.room.util.a_2.h(cursor, "_download_on_enqueue")
                        val extrasInt = androidx.room.util.a_2.h(cursor, "_extras")
                        val autoRetryMaxAttemptsInt = androidx.room.util.a_2.h(cursor, "_auto_retry_max_attempts")
                        val autoRetryAttemptsInt = androidx.room.util.a_2.h(cursor, "_auto_retry_attempts")
                        // Worked order: two queued rows of equal priority created at 100 and 200
                        // come out here as 100 first, while kind 2 puts 200 first.
                        while (cursor.step()) {
                            val item = DownloadInfo()
                            val idObj = cursor.getLong(idInt).toInt()
                            item.setId(idObj)
                            val namespaceObj = if (cursor.isNull(namespaceInt)) null else cursor.getText(namespaceInt)
                            item.setNamespace(namespaceObj)
                            val urlObj = if (cursor.isNull(urlInt)) null else cursor.getText(urlInt)
                            item.setUrl(urlObj)
                            val fileObj = if (cursor.isNull(fileInt)) null else cursor.getText(fileInt)
                            item.setFile(fileObj)
                            val groupObj = cursor.getLong(groupInt).toInt()
                            item.setGroup(groupObj)
                            val priorityObj = cursor.getLong(priorityInt).toInt()
                            val priorityConverted = EnumLookup.priorityOf(priorityObj)
                            item.setPriority(priorityConverted)
                            val headersObj = if (cursor.isNull(headersInt)) null else cursor.getText(headersInt)
                            val headersMap = io.reactivex.rxjava3.internal.operators.observable.h_2.s(headersObj)
                            item.setHeaders(headersMap)
                            val writtenBytesObj = cursor.getLong(writtenBytesInt)
                            item.setDownloaded(writtenBytesObj)
                            val totalBytesObj = cursor.getLong(totalBytesInt)
                            item.setTotal(totalBytesObj)
                            // Status is read back from each row even though the WHERE clause
                            // already fixed its value.
                            val statusObj = cursor.getLong(statusInt).toInt()
                            val statusConverted = EnumLookup.statusOf(statusObj)
                            item.setStatus(statusConverted)
                            val errorObj = cursor.getLong(errorInt).toInt()
                            val errorConverted = EnumLookup.errorOf(errorObj)
                            item.setError(errorConverted)
                            val networkTypeObj = cursor.getLong(networkTypeInt).toInt()
                            val networkTypeConverted = EnumLookup.networkTypeOf(networkTypeObj)
                            item.setNetworkType(networkTypeConverted)
                            val createdObj = cursor.getLong(createdInt)
                            item.setCreated(createdObj)
                            val tagObj = if (cursor.isNull(tagInt)) null else cursor.getText(tagInt)
                            item.setTag(tagObj)
                            val enqueueActionObj = cursor.getLong(enqueueActionInt).toInt()
                            val enqueueActionConverted = EnumLookup.enqueueActionOf(enqueueActionObj)
                            item.setEnqueueAction(enqueueActionConverted)
                            val identifierObj = cursor.getLong(identifierInt)
                            item.setIdentifier(identifierObj)
                            // _download_on_enqueue follows the same nonzero-is-true rule as kind
                            // 2.
                            val downloadOnEnqueueObj = cursor.getLong(downloadOnEnqueueInt).toInt() != 0
                            item.setDownloadOnEnqueue(downloadOnEnqueueObj)
                            val extrasObj = if (cursor.isNull(extrasInt)) null else cursor.getText(extrasInt)
                            val extrasMap = io.reactivex.rxjava3.internal.operators.observable.h_2.q(extrasObj)
                            item.setExtras(extrasMap)
                            val autoRetryMaxAttemptsObj = cursor.getLong(autoRetryMaxAttemptsInt).toInt()
                            item.setAutoRetryMaxAttempts(autoRetryMaxAttemptsObj)
                            val autoRetryAttemptsObj = cursor.getLong(autoRetryAttemptsInt).toInt()
                            item.setAutoRetryAttempts(autoRetryAttemptsObj)
                            // Append order equals query order, so the list is oldest-first within
                            // each priority.
                            result.add(item)
                        }
                    }
                } finally {
                    // The statement is closed on every exit path, including one where a conversion
                    // throws.
                    cursor.close()
                }
                return result
            }
            // Kind 4 takes a connection and reads every row of requests whatever its status, so
            // its list can hold items of any Status.
            4 -> {
                val db = p1 as SqlConnection
                // There is no filter and no ORDER BY, so every request row comes back in whatever
                // order the database gives. Callers must not expect the ordering of kinds 2 or 3.
                val sql = "SELECT * FROM requests"
                // With no placeholder there is nothing to bind, so the try starts straight at the
                // column lookups.
                val cursor = db.prepare(sql)
                val result = ArrayList<DownloadInfo>()
                try {
                    run {
                        val idInt = androidx.room.util.a_2.h(cursor, "_id")
                        val namespaceInt = androidx.room.util.a_2.h(cursor, "_namespace")
                        val urlInt = androidx.room.util.a_2.h(cursor, "_url")
                        val fileInt = androidx.room.util.a_2.h(cursor, "_file")
                        val groupInt = androidx.room.util.a_2.h(cursor, "_group")
                        val priorityInt = androidx.room.util.a_2.h(cursor, "_priority")
                        val headersInt = androidx.room.util.a_2.h(cursor, "_headers")
                        val writtenBytesInt = androidx.room.util.a_2.h(cursor, "_written_bytes")
                        val totalBytesInt = androidx.room.util.a_2.h(cursor, "_total_bytes")
                        val statusInt = androidx.room.util.a_2.h(cursor, "_status")
                        val errorInt = androidx.room.util.a_2.h(cursor, "_error")
                        val networkTypeInt = androidx.room.util.a_2.h(cursor, "_network_type")
                        val createdInt = androidx.room.util.a_2.h(cursor, "_created")
                        val tagInt = androidx.room.util.a_2.h(cursor, "_tag")
                        val enqueueActionInt = androidx.room.util.a_2.h(cursor, "_enqueue_action")
                        val identifierInt = androidx.room.util.a_2.h(cursor, "_identifier")
                        val downloadOnEnqueueInt = androidx.room.util.a_2.h(cursor, "_download_on_enqueue")
                        val extrasInt = androidx.room.util.a_2.h(cursor, "_extras")
                        val autoRetryMaxAttemptsInt = androidx.room.util.a_2.h(cursor, "_auto_retry_max_attempts")
                        val autoRetryAttemptsInt = androidx.room.util.a_2.h(cursor, "_auto_retry_attempts")
                        // The row mapping is the same as in kinds 2 and 3, field for field.
                        while (cursor.step()) {
                            val item = DownloadInfo()
                            val idObj = cursor.getLong(idInt).toInt()
                            item.setId(idObj)
                            val namespaceObj = if (cursor.isNull(namespaceInt)) null else cursor.getText(namespaceInt)
                            item.setNamespace(namespaceObj)
                            val urlObj = if (cursor.isNull(urlInt)) null else cursor.getText(urlInt)
                            item.setUrl(urlObj)
                            val fileObj = if (cursor.isNull(fileInt)) null else cursor.getText(fileInt)
                            item.setFile(fileObj)
                            val groupObj = cursor.getLong(groupInt).toInt()
                            item.setGroup(groupObj)
                            val priorityObj = cursor.getLong(priorityInt).toInt()
                            val priorityConverted = EnumLookup.priorityOf(priorityObj)
                            item.setPriority(priorityConverted)
                            val headersObj = if (cursor.isNull(headersInt)) null else cursor.getText(headersInt)
                            val headersMap = io.reactivex.rxjava3.internal.operators.observable.h_2.s(headersObj)
                            item.setHeaders(headersMap)
                            val writtenBytesObj = cursor.getLong(writtenBytesInt)
                            item.setDownloaded(writtenBytesObj)
                            val totalBytesObj = cursor.getLong(totalBytesInt)
                            item.setTotal(totalBytesObj)
                            // Unlike kinds 2 and 3, the status here varies from row to row, so
                            // EnumLookup.statusOf sees every code the table holds.
                            val statusObj = cursor.getLong(statusInt).toInt()
                            val statusConverted = EnumLookup.statusOf(statusObj)
                            item.setStatus(statusConverted)
                            val errorObj = cursor.getLong(errorInt).toInt()
                            val errorConverted = EnumLookup.errorOf(errorObj)
                            item.setError(errorConverted)
                            val networkTypeObj = cursor.getLong(networkTypeInt).toInt()
                            val networkTypeConverted = EnumLookup.networkTypeOf(networkTypeObj)
                            item.setNetworkType(networkTypeConverted)
                            val createdObj = cursor.getLong(createdInt)
                            item.setCreated(createdObj)
                            val tagObj = if (cursor.isNull(tagInt)) null else cursor.getText(tagInt)
                            item.setTag(tagObj)
                            val enqueueActionObj = cursor.getLong(enqueueActionInt).toInt()
                            val enqueueActionConverted = EnumLookup.enqueueActionOf(enqueueActionObj)
                            item.setEnqueueAction(enqueueActionConverted)
                            val identifierObj = cursor.getLong(identifierInt)
                            item.setIdentifier(identifierObj)
                            val downloadOnEnqueueObj = cursor.getLong(downloadOnEnqueueInt).toInt() != 0
                            item.setDownloadOnEnqueue(downloadOnEnqueueObj)
                            val extrasObj = if (cursor.isNull(extrasInt)) null else cursor.getText(extrasInt)
                            val extrasMap = io.reactivex.rxjava3.internal.operators.observable.h_2.q(extrasObj)
                            item.setExtras(extrasMap)
                            val autoRetryMaxAttemptsObj = cursor.getLong(autoRetryMaxAttemptsInt).toInt()
                            item.setAutoRetryMaxAttempts(autoRetryMaxAttemptsObj)
                            val autoRetryAttemptsObj = cursor.getLong(autoRetryAttemptsInt).toInt()
                            item.setAutoRetryAttempts(autoRetryAttemptsObj)
                            // An empty table gives an empty list.
                            result.add(item)
                        }
                    }
                } finally {
                    // Closed in finally, as in the other query branches.
                    cursor.close()
                }
                return result
            }
            // Kind 10 takes a statement rather than a connection and returns what
            // ListAccumulator.build gives instead of an ArrayList.
            10 -> {
                // This branch neither prepares nor closes the statement, so both stay with the
                // code that passed it in.
                val cursor = p1 as SqlStatement
                val list = ListAccumulator()
                // Only column 0 of each row is read, narrowed to Int. When there are no rows, the
                // built list is empty.
                while (cursor.step()) {
                    // Narrowing keeps the low 32 bits, so a stored 7 gives 7, and 4294967303 gives
                    // 7 as well.
                    val value = cursor.getLong(0).toInt()
                    // Each row adds one value in row order, and nothing here filters out
                    // duplicates.
                    list.add(value)
                }
                // build is called once, after the last row, and its result is what invoke returns.
                val immutable = list.build()
                return immutable
            }
            22 -> {
                // This is a safe cast, so a value of any other type, or null, yields null instead
                // of throwing.
                val completable = p1 as? kotlinx.coroutines.v_2
                // Kind 22 returns the cast result and does no other work.
                return completable
            }
            else -> null
        }
    }
}
