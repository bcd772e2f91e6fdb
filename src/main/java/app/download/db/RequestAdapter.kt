/*
 * Writes a DownloadEntity back to its HLSDownload row with a single parameterized UPDATE.
 * createQuery supplies the SQL, and bind fills its placeholders for one item, so the 34
 * placeholders in the string and the 34 bind indices must stay in step. The uid is bound twice, as
 * the first SET value and as the WHERE key, so the matched row keeps the same key. The mode field
 * is stored, but both methods send every value through the same else branch.
 */
package app.download.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import entity.DownloadEntity

// Updates an HLS download row (modes 0 and 1, the Fetch2 requests table, are in RequestAdapter.library.kt)
class RequestAdapter<T>(@JvmField val mode: Int) : EntityDeleteOrUpdateAdapter<T>() {

    /**
     * Bind indices must follow the placeholder order of createQuery; an item that is no
     * DownloadEntity throws ClassCastException.
     */
    public override fun bind(stmt: SQLiteStatement, item: T) {
        when (mode) {
            else -> {
                val entity = item as DownloadEntity
                stmt.bindLong(1, entity.uid.toLong())
                // Nullable text columns bind SQL NULL when absent and the string otherwise, and
                // the same pattern repeats for every nullable String field below.
                entity.url.let { if (it == null) stmt.bindNull(2) else stmt.bindText(2, it) }
                entity.origUrl.let { if (it == null) stmt.bindNull(3) else stmt.bindText(3, it) }
                entity.title.let { if (it == null) stmt.bindNull(4) else stmt.bindText(4, it) }
                entity.file.let { if (it == null) stmt.bindNull(5) else stmt.bindText(5, it) }
                entity.thumbnail.let { if (it == null) stmt.bindNull(6) else stmt.bindText(6, it) }
                entity.groupUid.let { if (it == null) stmt.bindNull(7) else stmt.bindText(7, it) }
                entity.groupTitle.let { if (it == null) stmt.bindNull(8) else stmt.bindText(8, it) }
                entity.mimeType.let { if (it == null) stmt.bindNull(9) else stmt.bindText(9, it) }
                // Booleans are stored as integers, 1 for true and 0 for false.
                stmt.bindLong(10, if (entity.isImage) 1L else 0L)
                stmt.bindLong(11, if (entity.isVideo) 1L else 0L)
                stmt.bindLong(12, entity.createdAt)
                entity.metadata.let { if (it == null) stmt.bindNull(13) else stmt.bindText(13, it) }
                stmt.bindLong(14, entity.downloadedBytes)
                stmt.bindLong(15, entity.totalSize)
                entity.status.let { if (it == null) stmt.bindNull(16) else stmt.bindText(16, it) }
                // Int counters are widened to Long because SQLiteStatement binds all integers
                // through bindLong.
                stmt.bindLong(17, entity.totalSegments.toLong())
                stmt.bindLong(18, entity.downloadedSegments.toLong())
                stmt.bindLong(19, entity.downloadedSegmentsFilePos)
                // Region and bandwidth values are nullable Longs, so a missing value writes NULL
                // rather than 0.
                entity.regionLength.let { if (it == null) stmt.bindNull(20) else stmt.bindLong(20, it) }
                entity.regionStart.let { if (it == null) stmt.bindNull(21) else stmt.bindLong(21, it) }
                entity.regionEnd.let { if (it == null) stmt.bindNull(22) else stmt.bindLong(22, it) }
                entity.fileUri.let { if (it == null) stmt.bindNull(23) else stmt.bindText(23, it) }
                entity.bandwidth.let { if (it == null) stmt.bindNull(24) else stmt.bindLong(24, it) }
                entity.mediaUrl.let { if (it == null) stmt.bindNull(25) else stmt.bindText(25, it) }
                stmt.bindLong(26, entity.type.toLong())
                stmt.bindLong(27, entity.downloadParentId.toLong())
                stmt.bindLong(28, entity.mediaDownloadedBytes)
                stmt.bindLong(29, entity.mediaTotalSize)
                entity.mediaStatus.let { if (it == null) stmt.bindNull(30) else stmt.bindText(30, it) }
                stmt.bindLong(31, entity.mediaTotalSegments.toLong())
                stmt.bindLong(32, entity.mediaDownloadedSegments.toLong())
                stmt.bindLong(33, entity.mediaDownloadedSegmentsFilePos)
                // Binds the WHERE key. With uid 7 the statement becomes SET uid = 7 … WHERE uid =
                // 7, and if no row has that uid, nothing is changed.
                stmt.bindLong(34, entity.uid.toLong())
            }
        }
    }

    /**
     * 33 SET plus 1 WHERE = 34 placeholders.
     */
    public override fun createQuery(): String {
        // Column order here must match bind indices 1 to 33. OR ABORT makes a constraint failure
        // cancel this statement's changes and report an error.
        return when (mode) {
            else -> "UPDATE OR ABORT `HLSDownload` SET `uid` = ?,`url` = ?,`orig_url` = ?,`title` = ?,`file` = ?,`thumbnail` = ?,`group_uid` = ?,`group_title` = ?,`mime_type` = ?,`isImage` = ?,`isVideo` = ?,`createdAt` = ?,`metadata` = ?,`downloadedBytes` = ?,`totalSize` = ?,`status` = ?,`totalSegments` = ?,`downloadedSegments` = ?,`downloadedSegmentsFilePos` = ?,`regionLength` = ?,`regionStart` = ?,`regionEnd` = ?,`fileUri` = ?,`bandwidth` = ?,`mediaUrl` = ?,`type` = ?,`downloadParentId` = ?,`mediaDownloadedBytes` = ?,`mediaTotalSize` = ?,`mediaStatus` = ?,`mediaTotalSegments` = ?,`mediaDownloadedSegments` = ?,`mediaDownloadedSegmentsFilePos` = ? WHERE `uid` = ?"
        }
    }
}
