/*
 * Drives HLS downloads end to end against the local TestSite. Each test serves playlists and
 * segments from memory and starts a download through the app's DownloadClient, as the dialog does.
 * It then pumps the main looper with await until the manager reports a state, and checks the
 * output file, the requests the server saw, or the rows in hls-downloads.db. Each test instance
 * owns its own site and completion watcher; stop() lets completed notifications land before the
 * manager is released and the server stopped.
 */
package com.code.app.downloader.hls

import androidx.room.Room
import com.code.app.MainApplication
import com.code.app.downloader.DownloadClient
import com.code.app.downloader.TestSite
import com.code.app.downloader.TestSite.Companion.await
import com.code.app.downloader.TestSite.Companion.bytes
import com.code.app.downloader.hls.db.HLSDatabase
import com.code.app.downloader.manager.ClientProvider
import com.code.app.downloader.manager.DownloadsPageLoader
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import command.DownloadCommand
import download.RenameRequest
import android.os.Environment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** HLS links as the download dialog starts them: DownloadClient -> DownloadManager -> HlsDownloadManager. */
@RunWith(com.code.app.AppRunner::class)
class HlsDownloadTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val client: DownloadClient get() = app.downloader
    private val manager get() = ClientProvider.getDownloadManager(app)
    private val site = TestSite()
    private val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(com.code.app.R.string.app_name))
    private val seg0 = bytes(3000, 1)
    private val seg1 = bytes(4000, 2)
    private val big = bytes(6000, 3)

    /**
     * Registered while the instance is built, before any test starts a download, so every
     * completion during this test is recorded for settle in stop().
     */
    private val completed = TestSite.watchCompleted(manager)

    @After
    fun stop() {
        // Settling first keeps the thumbnail-driven completed notifications of these ids from
        // arriving after the app is reused by the next test.
        TestSite.settle(app, completed)
        manager.release()
        site.close()
    }

    /** A master playlist with a low and a high variant; the high one has three segments, one a byte range. */
    private fun serveStream() {
        // The master lists a 200000 and a 900000 bandwidth variant; the tests expect only the
        // 900000 one under high/ to be fetched.
        site.files["master.m3u8"] = ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=200000,RESOLUTION=640x360\nlow/index.m3u8\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=1280x720\nhigh/index.m3u8\n").toByteArray()
        site.files["low/index.m3u8"] = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nlow0.ts\n#EXT-X-ENDLIST\n".toByteArray()
        site.files["low/low0.ts"] = bytes(100, 9)
        // The third segment is EXT-X-BYTERANGE 2000@1000: 2000 bytes starting at offset 1000 of
        // big.ts, that is bytes 1000 to 2999.
        site.files["high/index.m3u8"] = ("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\ns0.ts\n#EXTINF:4.0,\ns1.ts\n" +
            "#EXTINF:4.0,\n#EXT-X-BYTERANGE:2000@1000\nbig.ts\n#EXT-X-ENDLIST\n").toByteArray()
        site.files["high/s0.ts"] = seg0
        site.files["high/s1.ts"] = seg1
        site.files["high/big.ts"] = big
    }

    /**
     * Matches on the final output path; before the manager lists the download this returns null,
     * and await keeps polling.
     */
    private fun entry(path: String): DownloadUpdate? = manager.downloads.firstOrNull { it.downloadFile == path }

    private fun start(name: String) =
        client.dispatchCommand(DownloadCommand.Fetch(site.url("master.m3u8"), File(folder, name).absolutePath))

    private fun download(name: String): String {
        start(name)
        // The expected output swaps ".m3u8" for ".mp4": "video.m3u8" gives "video.mp4", and
        // "m3u8clip.m3u8" gives "m3u8clip.mp4" because only the dotted form is replaced.
        val path = File(folder, name.replace(".m3u8", ".mp4")).absolutePath
        await("$path completed", 30000) { entry(path)?.status == DownloadStatus.COMPLETED }
        return path
    }

    /** The rows of hls-downloads.db, read through a database instance of its own. */
    private fun rows(): List<entity.DownloadEntity> {
        // A separate Room instance on the same file name reads what the app's instance wrote;
        // closing it in finally keeps connections from piling up across repeated polls.
        val db = Room.databaseBuilder(app, HLSDatabase::class.java, "hls-downloads.db").build()
        return try { runBlocking { db.downloadDao().getAll() } } finally { db.close() }
    }

    @Test
    fun masterPlaylistBecomesOneFileOfTheBestVariantsSegments() {
        serveStream()
        val path = download("video.m3u8")
        // Expected content: the 3000 and 4000 bytes of whole segments, then bytes 1000 to 2999 of
        // big.ts, 9000 bytes in all.
        assertArrayEquals(seg0 + seg1 + big.copyOfRange(1000, 3000), File(path).readBytes())
        assertFalse(site.requests.contains("low/low0.ts"))
        assertTrue(site.ranges.contains("bytes=1000-2999"))
    }

    /** Only the extension becomes mp4: a name that holds "m3u8" keeps it. */
    @Test
    fun aNameHoldingM3u8KeepsItWhenTheExtensionBecomesMp4() {
        serveStream()
        assertTrue(File(download("m3u8clip.m3u8")).exists())
    }

    @Test
    fun theRowIsKeptInHlsDownloadsDbAndComesBackAfterARestart() {
        serveStream()
        val path = download("kept.m3u8")
        // The row may be written after the status changes in memory, so the database is polled
        // rather than read once.
        await("row saved") { rows().any { it.file == path && it.status == DownloadStatus.COMPLETED.name } }
        // A second manager opened by hand stands for the app after a restart, with only the
        // database to load its list from.
        val restarted = HlsDownloadManager()
        restarted.context = app
        restarted.openDatabase()
        await("rows loaded") { restarted.pendingUpdates.any { it.file == path } }
        assertEquals(DownloadStatus.COMPLETED.name, restarted.pendingUpdates.first { it.file == path }.status)
    }

    @Test
    fun aRenamedCompletedDownloadIsNotQueuedAgain() {
        serveStream()
        val path = download("once.m3u8")
        val id = entry(path)!!.downloadId
        val renamed = File(folder, "renamed.mp4").absolutePath
        var changed: DownloadUpdate? = null
        client.changeListener = { _, new -> changed = new }
        client.rename(RenameRequest(id, renamed))
        await("rename") { changed != null }
        assertFalse(File(path).exists())
        // The single HLS entry now holds the new name, so the rename changed the existing row
        // instead of adding one.
        assertEquals(renamed, manager.hlsManager.pendingUpdates.single().file)
        // Requests counted before the second start, so drop(asked) below holds only what that
        // start caused.
        val asked = site.requests.size
        start("once.m3u8")
        // Gives any download queued again time to reach the server; the await that follows idles
        // the looper once before the check.
        Thread.sleep(1000)
        await("idle") { true }
        // Only the dialog's probe of the link: no playlist or segment is fetched again.
        assertEquals(listOf("master.m3u8"), site.requests.drop(asked))
        assertEquals(1, manager.hlsManager.pendingUpdates.size)
    }

    /** A page sync lists the HLS rows as they are when it swaps, not as the copy taken before the engine answered. */
    @Test
    fun aPageSyncWithAnOlderHlsCopyKeepsTheEndedRow() {
        serveStream()
        val hls = manager.hlsManager
        // Copy taken before the download exists, so it has no row for it at all.
        val beforeTheDownload = hls.pendingUpdates.map(hls.downloadMapper::toUpdate)
        val path = download("late.m3u8")
        // Copy with every row forced back to DOWNLOADING, like a snapshot taken mid-download.
        val whileDownloading = hls.pendingUpdates.map(hls.downloadMapper::toUpdate).onEach { it.status = DownloadStatus.DOWNLOADING }
        for (copy in listOf(beforeTheDownload, whileDownloading)) {
            var listed: List<DownloadUpdate>? = null
            runBlocking {
                // Each stale copy goes to the loader in place of a fresh list; the listed row and
                // the manager's own entry must both still say COMPLETED.
                DownloadsPageLoader.load(manager, false, SortOrder.CREATED_DESC, 0, Int.MAX_VALUE, { page, _ -> listed = page },
                    emptyList(), copy, DownloadStatus.UNKNOWN, -1)
            }
            assertEquals(listOf(DownloadStatus.COMPLETED), listed!!.filter { it.downloadFile == path }.map { it.status })
            assertEquals(DownloadStatus.COMPLETED, entry(path)?.status)
        }
    }

    @Test
    fun aMissingSegmentEndsInError() {
        serveStream()
        // With s1.ts removed the site answers 404 for it.
        site.files.remove("high/s1.ts")
        start("broken.m3u8")
        val path = File(folder, "broken.mp4").absolutePath
        // A longer limit, since the count below expects the missing segment to be asked for more
        // than once before ERROR.
        await("error", 60000) { entry(path)?.status == DownloadStatus.ERROR }
        assertTrue(site.requests.count { it == "high/s1.ts" } > 1)
    }

    @Test
    fun pauseAndResumeGoOnFromTheSavedSegment() {
        // 24 segments of 40000 bytes. Under slowPath the site sends 8192-byte chunks with 25 ms
        // pauses, five chunks or about 125 ms per segment, so a pause after the sixth request
        // lands well before the end.
        val segments = (0 until 24).map { bytes(40_000, it) }
        site.files["slow.m3u8"] = ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n" +
            segments.indices.joinToString("") { "#EXTINF:2.0,\nseg/$it.ts\n" } + "#EXT-X-ENDLIST\n").toByteArray()
        segments.forEachIndexed { i, b -> site.files["seg/$i.ts"] = b }
        site.slowPath = "seg/"
        client.dispatchCommand(DownloadCommand.Fetch(site.url("slow.m3u8"), File(folder, "slow.m3u8").absolutePath))
        val path = File(folder, "slow.mp4").absolutePath
        await("segments") { site.requests.count { it.startsWith("seg/") } >= 6 }
        val id = entry(path)!!.downloadId
        client.dispatchCommand(DownloadCommand.Pause(id))
        // A paused download shows up as CANCELLED in the manager's list.
        await("paused") { entry(path)?.status == DownloadStatus.CANCELLED }
        assertTrue(site.requests.count { it.startsWith("seg/") } < 24)
        client.dispatchCommand(DownloadCommand.Resume(id))
        await("completed", 30000) { entry(path)?.status == DownloadStatus.COMPLETED }
        assertArrayEquals(segments.reduce { a, b -> a + b }, File(path).readBytes())
        // seg/0.ts fetched once across pause and resume shows the resume went on from the saved
        // segment, not from the start.
        assertEquals(1, site.requests.count { it == "seg/0.ts" })
    }

    @Test
    fun deleteRemovesTheRowAndTheFile() {
        serveStream()
        val path = download("gone.m3u8")
        val id = entry(path)!!.downloadId
        client.dispatchCommand(DownloadCommand.Delete(listOf(id)))
        // The file, the HLS entry and the manager's record must all go; the database row may go
        // later, so it is polled on its own.
        await("deleted") { !File(path).exists() && manager.hlsManager.pendingUpdates.isEmpty() && manager.getDownload(id) == null }
        await("row deleted") { rows().none { it.uid == id } }
    }

    /** Video and audio renditions download side by side; the MediaMuxer step after them needs a real device. */
    @Test
    fun aSeparateAudioRenditionIsDownloadedBesideTheVideo() {
        serveStream()
        site.files["master.m3u8"] = ("#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"en\",DEFAULT=YES,URI=\"audio/index.m3u8\"\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=1280x720,AUDIO=\"aud\"\nhigh/index.m3u8\n").toByteArray()
        site.files["audio/index.m3u8"] = "#EXTM3U\n#EXTINF:4.0,\na0.aac\n#EXTINF:4.0,\na1.aac\n#EXT-X-ENDLIST\n".toByteArray()
        site.files["audio/a0.aac"] = bytes(500, 4)
        site.files["audio/a1.aac"] = bytes(600, 5)
        start("muxed.m3u8")
        val path = File(folder, "muxed.mp4").absolutePath
        // Either end state counts, since the MediaMuxer step can fail without a device; what is
        // checked is that every video and audio segment was requested.
        await("the end of the download", 30000) {
            entry(path)?.status == DownloadStatus.ERROR || entry(path)?.status == DownloadStatus.COMPLETED
        }
        assertTrue(site.requests.containsAll(listOf("high/s0.ts", "high/s1.ts", "high/big.ts", "audio/a0.aac", "audio/a1.aac")))
    }

    @Test
    fun aVersion1DatabaseIsMigratedToVersion7AndKeepsItsRows() {
        // Waits until the app's manager has opened its database, so closing and deleting it below
        // cannot race with that opening.
        await("the app's HLS database") { manager.hlsManager.initialized && manager.hlsManager.db.isOpen }
        manager.hlsManager.db.close()
        app.deleteDatabase("hls-downloads.db")
        // Rebuilds hls-downloads.db by hand in its version 1 shape with one completed row (uid 7,
        // 2 of 2 segments), then stamps version 1 so the next open has to migrate it.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hls-downloads.db"), null).use { old ->
            old.execSQL("CREATE TABLE HLSDownload (uid INTEGER NOT NULL, url TEXT, orig_url TEXT, title TEXT, file TEXT, " +
                "thumbnail TEXT, group_uid TEXT, group_title TEXT, mime_type TEXT, isImage INTEGER NOT NULL, isVideo INTEGER NOT NULL, " +
                "createdAt INTEGER NOT NULL, metadata TEXT, downloadedBytes INTEGER NOT NULL, totalSize INTEGER NOT NULL, status TEXT, " +
                "totalSegments INTEGER NOT NULL, downloadedSegments INTEGER NOT NULL, downloadedSegmentsFilePos INTEGER NOT NULL, PRIMARY KEY(uid))")
            old.execSQL("CREATE INDEX index_HLSDownload_url ON HLSDownload (url)")
            old.execSQL("INSERT INTO HLSDownload VALUES (7, 'http://a/b.m3u8', NULL, 'b.mp4', '/x/b.mp4', NULL, NULL, NULL, 'video/mp4', " +
                "0, 1, 5, NULL, 100, 100, 'COMPLETED', 2, 2, 100)")
            old.version = 1
        }
        val restarted = HlsDownloadManager()
        restarted.context = app
        restarted.openDatabase()
        await("rows loaded") { restarted.pendingUpdates.isNotEmpty() }
        val row = restarted.pendingUpdates.single()
        // The old column keeps its value; the columns version 1 lacked come back with the defaults
        // checked below.
        assertEquals("/x/b.mp4", row.file)
        assertEquals(Int.MIN_VALUE, row.downloadParentId)
        assertEquals(-1, row.mediaDownloadedSegments)
        assertEquals("UNKNOWN", row.mediaStatus)
    }
}
