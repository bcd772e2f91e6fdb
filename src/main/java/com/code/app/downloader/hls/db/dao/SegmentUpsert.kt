/*
 * Sorts incoming rows into stored and new by looking up each uid. It then inserts the new rows
 * (SegmentDaoAction kind 3) and updates the stored ones (kind 2), and skips either write when its
 * list is empty.
 */
package com.code.app.downloader.hls.db.dao

import androidx.room.util.performSuspending
import entity.DownloadEntity
import app.download.db.DownloadQueryFunction

object SegmentUpsert {
    suspend fun upsertSegments(dao: HlsDownloadDao, segments: Array<out DownloadEntity>) {
        val existing = ArrayList<DownloadEntity>()
        val new = ArrayList<DownloadEntity>()
        for (segment in segments) {
            val found =
                (performSuspending(dao.database, true, false, DownloadQueryFunction(segment.uid, 6)) as List<*>)
                    .firstOrNull() != null
            // For example, uids 1 and 2 with only 1 stored give one update and one insert.
            if (found) existing.add(segment) else new.add(segment)
        }
        if (new.isNotEmpty()) performSuspending(dao.database, false, true, SegmentDaoAction(3, dao, new.toTypedArray()))
        if (existing.isNotEmpty()) performSuspending(dao.database, false, true, SegmentDaoAction(2, dao, existing.toTypedArray()))
    }
}
