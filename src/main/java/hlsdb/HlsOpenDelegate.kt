/*
 * Room uses this delegate to create, open and check the single HLSDownload table at schema version
 * 7. createAllTables builds the table and stores IDENTITY_HASH in room_master_table, and Room
 * checks that stored hash against the one passed to the constructor. onOpen binds the database's
 * invalidation tracker to the opened connection. onValidateSchema only checks that each name in
 * COLUMNS is present, so column types, nullability and defaults are never compared.
 */
package hlsdb

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.code.app.downloader.hls.db.HLSDatabase

/** Creates, opens and checks the version 7 schema of hls-downloads.db. */
class HlsOpenDelegate(private val db: HLSDatabase) : RoomOpenDelegate(7, IDENTITY_HASH, IDENTITY_HASH) {

    /**
     * IF NOT EXISTS leaves an existing table as it is; rows inserted without the media fields get
     * their defaults: 0, -1 for mediaDownloadedSegments, 'UNKNOWN' for mediaStatus, and the
     * minimum 32-bit Int for downloadParentId.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `HLSDownload` (`uid` INTEGER NOT NULL, `url` TEXT, `orig_url` TEXT, `title` TEXT, " +
                "`file` TEXT, `thumbnail` TEXT, `group_uid` TEXT, `group_title` TEXT, `mime_type` TEXT, `isImage` INTEGER NOT NULL, " +
                "`isVideo` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `metadata` TEXT, `downloadedBytes` INTEGER NOT NULL, " +
                "`totalSize` INTEGER NOT NULL, `status` TEXT, `totalSegments` INTEGER NOT NULL, `downloadedSegments` INTEGER NOT NULL, " +
                "`downloadedSegmentsFilePos` INTEGER NOT NULL, `regionLength` INTEGER, `regionStart` INTEGER, `regionEnd` INTEGER, " +
                "`fileUri` TEXT, `bandwidth` INTEGER, `mediaUrl` TEXT, `type` INTEGER NOT NULL DEFAULT 0, " +
                "`downloadParentId` INTEGER NOT NULL DEFAULT -2147483648, `mediaDownloadedBytes` INTEGER NOT NULL DEFAULT 0, " +
                "`mediaTotalSize` INTEGER NOT NULL DEFAULT 0, `mediaStatus` TEXT NOT NULL DEFAULT 'UNKNOWN', " +
                "`mediaTotalSegments` INTEGER NOT NULL DEFAULT 0, `mediaDownloadedSegments` INTEGER NOT NULL DEFAULT -1, " +
                "`mediaDownloadedSegmentsFilePos` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uid`))"
        )
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Room reads the identity hash from row 42; INSERT OR REPLACE keeps a single row there
        // even when tables are created more than once.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    /**
     * Only HLSDownload is dropped; room_master_table stays, and the next createAllTables
     * overwrites its row.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `HLSDownload`")
    }

    override fun onCreate(connection: SQLiteConnection) {}

    /**
     * Room needs the invalidation tracker bound to this connection before table-change observers
     * can be notified.
     */
    override fun onOpen(connection: SQLiteConnection) {
        db.initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {}

    override fun onPostMigrate(connection: SQLiteConnection) {}

    /** After a migration every column of the version 7 table must be there. */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Reads the table as it exists now; a missing table has no columns, so every name in
        // COLUMNS is then reported as missing.
        val found = TableInfo.read(connection, "HLSDownload").columns.keys
        val missing = COLUMNS.filter { it !in found }
        // Only presence is checked, so extra columns or changed types still pass; for example, a
        // file lacking only mediaStatus fails with "lacks columns [mediaStatus]".
        return if (missing.isEmpty()) ValidationResult(true, null)
        else ValidationResult(false, "HLSDownload(entity.DownloadEntity) lacks columns $missing")
    }

    companion object {
        /**
         * Written into room_master_table and passed to the constructor as both hashes, so Room
         * compares the hash stored in the file against this value.
         */
        const val IDENTITY_HASH = "5d0f2e3c1b7a49e88c6f4a21d3b9e7f0"
        /**
         * Must name the same columns as the CREATE statement: a column added only there goes
         * unchecked, and a name added only here makes validation fail.
         */
        private val COLUMNS = listOf(
            "uid", "url", "orig_url", "title", "file", "thumbnail", "group_uid", "group_title", "mime_type", "isImage",
            "isVideo", "createdAt", "metadata", "downloadedBytes", "totalSize", "status", "totalSegments",
            "downloadedSegments", "downloadedSegmentsFilePos", "regionLength", "regionStart", "regionEnd", "fileUri",
            "bandwidth", "mediaUrl", "type", "downloadParentId", "mediaDownloadedBytes", "mediaTotalSize", "mediaStatus",
            "mediaTotalSegments", "mediaDownloadedSegments", "mediaDownloadedSegmentsFilePos"
        )
    }
}
