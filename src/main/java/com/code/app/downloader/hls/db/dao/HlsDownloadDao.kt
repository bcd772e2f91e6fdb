/*
 * Reads, updates, deletes and upserts HLSDownload rows through the given Room database. Each call
 * hands a connection block to Room's perform helpers, with flags that mark it as a read, or as a
 * write inside a transaction. Updates and inserts are carried out by SegmentDaoAction, which reads
 * this object's two adapter fields. Upserts go through SegmentUpsert inside one suspending
 * transaction.
 */
package com.code.app.downloader.hls.db.dao

import androidx.room.util.appendPlaceholders
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import app.download.db.DownloadCallbacks
import app.download.db.RequestAdapter
import app.download.db.RequestBinder
import app.playback.HlsDownloadFunction
import entity.DownloadEntity
import com.code.app.downloader.hls.db.HLSDatabase_Impl

class HlsDownloadDao(val database: HLSDatabase_Impl) {
    /**
     * SegmentDaoAction kinds 0 and 2 both use this adapter, so every update path in this code goes
     * through it.
     */
    val updateAdapter: RequestAdapter<DownloadEntity> = RequestAdapter(2)
    val insertAdapter: RequestBinder<DownloadEntity> = RequestBinder()

    /** Every row of HLSDownload. */
    @Suppress("UNCHECKED_CAST")
    suspend fun getAll(): List<DownloadEntity> =
        performSuspending(database, true, false, HlsDownloadFunction(13)) as List<DownloadEntity>

    /** Writes the given rows over the stored ones with the same uid, in one transaction. */
    fun update(vararg entities: DownloadEntity) {
        // This blocks the calling thread, and the transaction flag makes all the given rows commit
        // or fail together.
        performBlocking(database, false, true, SegmentDaoAction(0, this, entities))
    }

    suspend fun deleteByUids(uids: IntArray): Any? {
        // One placeholder is added per uid, so three uids give "DELETE FROM hlsdownload WHERE uid
        // IN (?,?,?)", and the values are bound separately.
        val sql = buildString {
            append("DELETE FROM hlsdownload WHERE uid IN (")
            appendPlaceholders(this, uids.size)
            append(")")
        }
        return performSuspending(
            database,
            false,
            true,
            DownloadCallbacks(2, sql, uids)
        )
    }

    /**
     * Wrapping the whole upsert keeps each row's existence check and its write in the same
     * transaction.
     */
    suspend fun upsertInTransaction(segments: Array<out DownloadEntity>) {
        performInTransactionSuspending(database) { SegmentUpsert.upsertSegments(this@HlsDownloadDao, segments) }
    }
}
