package app.download.db

import dbadapter.EntityAdapter
import dbstatement.SqlStatement
import hls.HLSDownload
import io.reactivex.rxjava3.internal.operators.observable.h_2

// mode 0 deletes a request, mode 1 updates a request, any other mode updates an HLS download
class RequestAdapter(@JvmField val mode: Int) : EntityAdapter() {

    /**
     * Ignores holder and always builds the request-update adapter, mode 1.
     */
    constructor(holder: MultiTypeHolder) : this(1)

    /**
     * Bind indices must follow the placeholder order of createQuery for the same mode. Modes 0 and
     * 1 expect a DownloadInfo and any other mode an HLSDownload; any other item type throws
     * ClassCastException.
     */
    override fun bind(stmt: SqlStatement, item: Any) {
        when (mode) {
            // The delete statement has one placeholder, the `_id` key.
            0 -> stmt.bindLong(1, (item as DownloadInfo).getId().toLong())
            1 -> {
                val entity = item as DownloadInfo
                stmt.bindLong(1, entity.getId().toLong())
                // A null text field binds SQL NULL, not an empty string.
                if (entity.getNamespace() == null) stmt.bindNull(2) else stmt.bindString(2, entity.getNamespace())
                if (entity.getUrl() == null) stmt.bindNull(3) else stmt.bindString(3, entity.getUrl())
                if (entity.getFile() == null) stmt.bindNull(4) else stmt.bindString(4, entity.getFile())
                stmt.bindLong(5, entity.getGroup().toLong())
                stmt.bindLong(6, entity.getPriority().value.toLong())
                // Headers are stored as one text column through h_2.x; extras at 18 go through
                // h_2.r.
                stmt.bindString(7, h_2.x(entity.getHeaders()))
                // Downloaded bytes go to `_written_bytes` and total to `_total_bytes`.
                stmt.bindLong(8, entity.getDownloaded())
                stmt.bindLong(9, entity.getTotal())
                // Status, error, priority, network type and enqueue action are stored by their
                // numeric value.
                stmt.bindLong(10, entity.getStatus().value.toLong())
                stmt.bindLong(11, entity.getError().value.toLong())
                stmt.bindLong(12, entity.getNetworkType().value.toLong())
                stmt.bindLong(13, entity.getCreated())
                if (entity.getTag() == null) stmt.bindNull(14) else stmt.bindString(14, entity.getTag())
                stmt.bindLong(15, entity.getEnqueueAction().value.toLong())
                stmt.bindLong(16, entity.getIdentifier())
                // Booleans are stored as 1 or 0.
                stmt.bindLong(17, if (entity.getDownloadOnEnqueue()) 1L else 0L)
                stmt.bindString(18, h_2.r(entity.getExtras()))
                stmt.bindLong(19, entity.getAutoRetryMaxAttempts().toLong())
                stmt.bindLong(20, entity.getAutoRetryAttempts().toLong())
                // Binds the WHERE key. The same id is also written to `_id` at 1, so the row keeps
                // its key.
                stmt.bindLong(21, entity.getId().toLong())
            }
            else -> {
                val entity = item as HLSDownload
                // uid is bound both as the new value here and as the WHERE key at 34.
                stmt.bindLong(1, entity.uid)
                if (entity.url == null) stmt.bindNull(2) else stmt.bindString(2, entity.url)
                if (entity.origUrl == null) stmt.bindNull(3) else stmt.bindString(3, entity.origUrl)
                if (entity.title == null) stmt.bindNull(4) else stmt.bindString(4, entity.title)
                if (entity.file == null) stmt.bindNull(5) else stmt.bindString(5, entity.file)
                if (entity.thumbnail == null) stmt.bindNull(6) else stmt.bindString(6, entity.thumbnail)
                if (entity.groupUid == null) stmt.bindNull(7) else stmt.bindString(7, entity.groupUid)
                if (entity.groupTitle == null) stmt.bindNull(8) else stmt.bindString(8, entity.groupTitle)
                if (entity.mimeType == null) stmt.bindNull(9) else stmt.bindString(9, entity.mimeType)
                stmt.bindLong(10, if (entity.isImage) 1L else 0L)
                stmt.bindLong(11, if (entity.isVideo) 1L else 0L)
                stmt.bindLong(12, entity.createdAt)
                if (entity.metadata == null) stmt.bindNull(13) else stmt.bindString(13, entity.metadata)
                stmt.bindLong(14, entity.downloadedBytes)
                stmt.bindLong(15, entity.totalSize)
                if (entity.status == null) stmt.bindNull(16) else stmt.bindString(16, entity.status)
                stmt.bindLong(17, entity.totalSegments)
                stmt.bindLong(18, entity.downloadedSegments)
                stmt.bindLong(19, entity.downloadedSegmentsFilePos)
                // Nullable numeric fields bind NULL when unset, so the column can tell unset from
                // zero.
                if (entity.regionLength == null) stmt.bindNull(20) else stmt.bindLong(20, entity.regionLength)
                if (entity.regionStart == null) stmt.bindNull(21) else stmt.bindLong(21, entity.regionStart)
                if (entity.regionEnd == null) stmt.bindNull(22) else stmt.bindLong(22, entity.regionEnd)
                if (entity.fileUri == null) stmt.bindNull(23) else stmt.bindString(23, entity.fileUri)
                if (entity.bandwidth == null) stmt.bindNull(24) else stmt.bindLong(24, entity.bandwidth)
                if (entity.mediaUrl == null) stmt.bindNull(25) else stmt.bindString(25, entity.mediaUrl)
                stmt.bindLong(26, entity.type)
                stmt.bindLong(27, entity.downloadParentId)
                stmt.bindLong(28, entity.mediaDownloadedBytes)
                stmt.bindLong(29, entity.mediaTotalSize)
                if (entity.mediaStatus == null) stmt.bindNull(30) else stmt.bindString(30, entity.mediaStatus)
                stmt.bindLong(31, entity.mediaTotalSegments)
                stmt.bindLong(32, entity.mediaDownloadedSegments)
                stmt.bindLong(33, entity.mediaDownloadedSegmentsFilePos)
                stmt.bindLong(34, entity.uid)
            }
        }
    }

    /**
     * Placeholder counts are 1 for the delete, 20 SET plus 1 WHERE = 21 for requests, and 33 SET
     * plus 1 WHERE = 34 for HLSDownload.
     */
    override fun createQuery(): String {
        return when (mode) {
            0 -> "DELETE FROM `requests` WHERE `_id` = ?"
            // On a uniqueness conflict, OR REPLACE deletes the conflicting row and the update goes
            // ahead. The HLSDownload update uses OR ABORT and fails instead.
            1 -> "UPDATE OR REPLACE `requests` SET `_id` = ?,`_namespace` = ?,`_url` = ?,`_file` = ?,`_group` = ?,`_priority` = ?,`_headers` = ?,`_written_bytes` = ?,`_total_bytes` = ?,`_status` = ?,`_error` = ?,`_network_type` = ?,`_created` = ?,`_tag` = ?,`_enqueue_action` = ?,`_identifier` = ?,`_download_on_enqueue` = ?,`_extras` = ?,`_auto_retry_max_attempts` = ?,`_auto_retry_attempts` = ? WHERE `_id` = ?"
            else -> "UPDATE OR ABORT `HLSDownload` SET `uid` = ?,`url` = ?,`orig_url` = ?,`title` = ?,`file` = ?,`thumbnail` = ?,`group_uid` = ?,`group_title` = ?,`mime_type` = ?,`isImage` = ?,`isVideo` = ?,`createdAt` = ?,`metadata` = ?,`downloadedBytes` = ?,`totalSize` = ?,`status` = ?,`totalSegments` = ?,`downloadedSegments` = ?,`downloadedSegmentsFilePos` = ?,`regionLength` = ?,`regionStart` = ?,`regionEnd` = ?,`fileUri` = ?,`bandwidth` = ?,`mediaUrl` = ?,`type` = ?,`downloadParentId` = ?,`mediaDownloadedBytes` = ?,`mediaTotalSize` = ?,`mediaStatus` = ?,`mediaTotalSegments` = ?,`mediaDownloadedSegments` = ?,`mediaDownloadedSegmentsFilePos` = ? WHERE `uid` = ?"
        }
    }
}
