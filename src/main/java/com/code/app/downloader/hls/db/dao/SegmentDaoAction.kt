/*
 * Runs one write against an open SQLite connection, chosen by an integer kind. Kinds 0 and 2 pass
 * all the rows to the DAO's update adapter. Kind 3 inserts the rows one by one through a single
 * prepared statement, and any other kind does nothing. The DAO and SegmentUpsert hand instances of
 * this class to Room's perform helpers as the connection block.
 */
package com.code.app.downloader.hls.db.dao

import androidx.sqlite.SQLiteConnection
import entity.DownloadEntity

// kind 0 and 2 update the given rows, kind 3 inserts them
class SegmentDaoAction(
    private val kind: Int,
    private val dao: HlsDownloadDao,
    private val segments: Array<out DownloadEntity>
) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        when (kind) {
            0 -> dao.updateAdapter.handleMultiple(connection, segments)
            2 -> dao.updateAdapter.handleMultiple(connection, segments)
            3 -> {
                // The 33 positional placeholders follow the column list, so the insert binder has
                // to fill them in exactly this order.
                val statement = connection.prepare("INSERT OR ABORT INTO `HLSDownload` (`uid`,`url`,`orig_url`,`title`,`file`,`thumbnail`,`group_uid`,`group_title`,`mime_type`,`isImage`,`isVideo`,`createdAt`,`metadata`,`downloadedBytes`,`totalSize`,`status`,`totalSegments`,`downloadedSegments`,`downloadedSegmentsFilePos`,`regionLength`,`regionStart`,`regionEnd`,`fileUri`,`bandwidth`,`mediaUrl`,`type`,`downloadParentId`,`mediaDownloadedBytes`,`mediaTotalSize`,`mediaStatus`,`mediaTotalSegments`,`mediaDownloadedSegments`,`mediaDownloadedSegmentsFilePos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                statement.use {
                    for (segment in segments) {
                        if (segment != null) {
                            dao.insertAdapter.bind(statement, segment)
                            statement.step()
                            // Resetting clears the executed state so the same statement can be
                            // stepped again for the next row, and use closes it even if a step
                            // throws.
                            statement.reset()
                        }
                    }
                }
            }
        }
    }
}
