package com.code.app.downloader.hls.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import com.code.app.downloader.hls.db.dao.HlsDownloadDao
import entity.DownloadEntity

/** hls-downloads.db: one table, HLSDownload. The implementation is HLSDatabase_Impl. */
@Database(entities = [DownloadEntity::class], version = 7, exportSchema = false)
abstract class HLSDatabase : RoomDatabase() {
    abstract fun getDownloadDao(): HlsDownloadDao

    fun downloadDao(): HlsDownloadDao = getDownloadDao()

    /** Lets the open delegate start the invalidation tracker on a newly opened connection. */
    fun initInvalidationTracker(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
    }
}
