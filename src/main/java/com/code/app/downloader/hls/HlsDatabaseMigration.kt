/*
 * Applies one Room schema step to the HLSDownload table, chosen by migrationId rather than by the
 * start and end versions, so each instance must be built with the id that matches its version
 * pair. Ids 0, 2, 3 and 4 add columns, 1 drops the url index, and any other id adds the media
 * progress columns.
 */
package com.code.app.downloader.hls

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room migrations of the HLS download table; migrationId selects the schema change.
 */
internal class HlsDatabaseMigration(
    startVersion: Int,
    endVersion: Int,
    val migrationId: Int
) : Migration(startVersion, endVersion) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // Any id other than 0 to 4, including negative ones, falls to the else branch.
        when (this.migrationId) {
            0 -> {
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionLength INTEGER")
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionStart INTEGER")
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionEnd INTEGER")
            }
            1 -> {
                database.execSQL("DROP INDEX index_HLSDownload_url")
            }
            2 -> {
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN fileUri TEXT")
            }
            3 -> {
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN bandwidth INTEGER")
            }
            4 -> {
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaUrl TEXT")
                // SQLite only allows adding a NOT NULL column that has a non-null default, and
                // that default also fills the rows already stored.
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN type INTEGER DEFAULT 0 NOT NULL")
                // This default equals Int.MIN_VALUE.
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN downloadParentId INTEGER DEFAULT -2147483648 NOT NULL")
            }
            else -> {
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedBytes INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaTotalSize INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaStatus TEXT DEFAULT 'UNKNOWN' NOT NULL")
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaTotalSegments INTEGER DEFAULT 0 NOT NULL")
                // Unlike the other counters, this one starts at -1 for existing rows.
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedSegments INTEGER DEFAULT -1 NOT NULL")
                database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedSegmentsFilePos INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }
}

/** The name HlsDownloadManager builds the migrations under. */
internal typealias HlsMigration = HlsDatabaseMigration
