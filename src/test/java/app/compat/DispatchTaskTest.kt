/*
 * Downloads a file from a local TestSite, deletes it once completed, dispatches a Retry for its id
 * and checks that the same bytes come back under one list entry.
 */
package app.compat

import com.code.app.MainApplication
import com.code.app.downloader.TestSite
import com.code.app.downloader.TestSite.Companion.await
import com.code.app.downloader.TestSite.Companion.bytes
import com.code.app.downloader.manager.ClientProvider
import com.code.app.downloader.model.DownloadStatus
import command.DownloadCommand
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** DispatchTask kind 17, the retry body that DownloadManager.retry runs. */
@RunWith(com.code.app.AppRunner::class)
class DispatchTaskTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * A getter, so each use fetches the manager from ClientProvider instead of holding one.
     */
    private val manager get() = ClientProvider.getDownloadManager(app)
    private val site = TestSite()

    @After
    fun stop() {
        // Released after each test, together with closing the site, so neither carries into the
        // next test.
        manager.release()
        site.close()
    }

    @Test
    fun retryOfACompletedDownloadWhoseFileIsGoneDownloadsItAgain() {
        site.files["song.mp3"] = bytes(12_000)
        val path = File(app.getExternalFilesDir(null), "Downloads/song.mp3").absolutePath
        app.downloader.dispatchCommand(DownloadCommand.Fetch(site.url("song.mp3"), path))
        fun entry() = manager.downloads.firstOrNull { it.downloadFile == path }
        await("first download") { entry()?.status == DownloadStatus.COMPLETED }
        val id = entry()!!.downloadId
        File(path).delete()
        app.downloader.dispatchCommand(DownloadCommand.Retry(id))
        // The file was just deleted, so the length check keeps the old COMPLETED status from
        // ending this wait early.
        await("file downloaded again") { File(path).length() == 12_000L && entry()?.status == DownloadStatus.COMPLETED }
        assertArrayEquals(site.files["song.mp3"], File(path).readBytes())
        // A single entry for the path shows the retry reused the download rather than adding one.
        assertEquals(1, manager.downloads.count { it.downloadFile == path })
    }
}
