/*
 * Runs real downloads through the app's DownloadClient against TestSite, a local HTTP site whose
 * files, status codes per path, slow path and received Range headers the tests control. Commands
 * go in through dispatchCommand; rows are read back from the DownloadManager of ClientProvider and
 * matched by target file path. await polls a condition up to a timeout, and awaitStatus returns
 * the row once it reaches a status. The completion watcher is made when the test instance is
 * built, because stop hands it to TestSite.settle before it releases the manager and closes the
 * site.
 */
package com.code.app.downloader

import android.app.NotificationManager
import android.content.Context
import com.code.app.MainApplication
import com.code.app.downloader.TestSite.Companion.await
import com.code.app.downloader.TestSite.Companion.bytes
import com.code.app.downloader.manager.ClientProvider
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.manager.DownloadsPageLoader
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import command.DownloadCommand
import download.RenameRequest
import android.os.Environment
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.foreground.SystemForegroundService
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Plain downloads as the app runs them: MainApplication's DownloadClient -> DownloadManager -> engine. */
@RunWith(com.code.app.AppRunner::class)
class DownloadClientTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val client: DownloadClient get() = app.downloader
    private val manager: DownloadManager get() = ClientProvider.getDownloadManager(app)
    private val site = TestSite()
    /**
     * Target folder: the public Downloads directory plus the app name, where every test's files
     * are written.
     */
    private val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(com.code.app.R.string.app_name))

    /**
     * Created when the test instance is built, so it sees every completion of the test and settle
     * can wait on them.
     */
    private val completed = TestSite.watchCompleted(manager)

    @After
    fun stop() {
        // The settle runs first, while the manager and site still work; then the manager is
        // released and the site closed.
        TestSite.settle(app, completed)
        manager.release()
        site.close()
    }

    /**
     * Null until the manager lists a row for that path.
     */
    private fun entry(path: String): DownloadUpdate? = manager.downloads.firstOrNull { it.downloadFile == path }

    private fun start(name: String): String {
        val path = File(folder, name).absolutePath
        client.dispatchCommand(DownloadCommand.Fetch(site.url(name), path))
        return path
    }

    /**
     * Fails after ms milliseconds; otherwise it returns the row as it stands once the status
     * matches.
     */
    private fun awaitStatus(path: String, status: DownloadStatus, ms: Long = 20000) =
        await("$path $status", ms) { entry(path)?.status == status }.let { entry(path)!! }

    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun linksDownloadIntoTheFolderWithTheirBytes() {
        site.files["clip.mp4"] = bytes(300_000)
        site.files["photo.jpg"] = bytes(5_000, 3)
        val updates = ArrayList<DownloadStatus>()
        // Every update the client passes on is recorded, so the test can show that COMPLETED
        // reached the listener.
        client.updateListener = { update, _ -> updates.add(update.status) }
        val clip = start("clip.mp4")
        val photo = start("photo.jpg")
        awaitStatus(clip, DownloadStatus.COMPLETED)
        awaitStatus(photo, DownloadStatus.COMPLETED)
        assertArrayEquals(site.files["clip.mp4"], File(clip).readBytes())
        assertArrayEquals(site.files["photo.jpg"], File(photo).readBytes())
        assertTrue(updates.contains(DownloadStatus.COMPLETED))
    }

    /** A name taken already gets "(1)" before its extension, whatever the extension's case; the first file stays. */
    @Test
    fun aSecondDownloadUnderATakenUpperCaseNameGetsANumberedName() {
        // Upper-case names check that the "(1)" goes before the extension whatever its case; for
        // example, CLIP.MP4 becomes CLIP(1).MP4.
        site.files["CLIP.MP4"] = bytes(5_000, 4)
        val first = start("CLIP.MP4")
        awaitStatus(first, DownloadStatus.COMPLETED)
        val kept = site.files["CLIP.MP4"]
        // New content under the same name, so the two files can be told apart by their bytes.
        site.files["CLIP.MP4"] = bytes(7_000, 5)
        start("CLIP.MP4")
        val second = File(folder, "CLIP(1).MP4").absolutePath
        awaitStatus(second, DownloadStatus.COMPLETED)
        assertArrayEquals(kept, File(first).readBytes())
        assertArrayEquals(site.files["CLIP.MP4"], File(second).readBytes())
    }

    @Test
    fun pauseAndResumeContinueByRange() {
        site.files["big.mp4"] = bytes(600_000)
        // Set as the site's slowPath so the transfer is still under way when pause is sent.
        site.slowPath = "big.mp4"
        val path = start("big.mp4")
        // Pausing only after more than 32,000 bytes are on disk guarantees that resume has a
        // non-zero offset to continue from.
        await("first bytes") { File(path).length() > 32_000 && entry(path)?.status == DownloadStatus.DOWNLOADING }
        client.dispatchCommand(DownloadCommand.Pause(entry(path)!!.downloadId))
        awaitStatus(path, DownloadStatus.PAUSED)
        // Pause also starts the background work that keeps downloads going.
        assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork("file_downloader").get().isEmpty())
        val kept = File(path).length()
        // A partial file: from 1 to 599,999 bytes.
        assertTrue(kept in 1 until 600_000)
        client.dispatchCommand(DownloadCommand.Resume(entry(path)!!.downloadId))
        awaitStatus(path, DownloadStatus.COMPLETED)
        // Exactly one Range header was received, starting at the kept length; for example, 65,536
        // kept bytes give "bytes=65536-".
        assertEquals("bytes=$kept-", site.ranges.single())
        assertArrayEquals(site.files["big.mp4"], File(path).readBytes())
    }

    /** A page sync whose engine answer was asked for before a download started keeps that row, and it ends. */
    @Test
    fun aPageSyncWithAnOlderEngineAnswerKeepsTheRowUnderWay() {
        site.files["late.mp4"] = bytes(400_000)
        site.slowPath = "late.mp4"
        val path = start("late.mp4")
        awaitStatus(path, DownloadStatus.DOWNLOADING)
        runBlocking {
            // The page load starts while the download is running, so the engine's answer predates
            // that download's progress.
            DownloadsPageLoader.load(manager, false, SortOrder.CREATED_DESC, 0, Int.MAX_VALUE, null, emptyList(), emptyList(), DownloadStatus.UNKNOWN, -1)
        }
        // The running row must not be overwritten by the older engine answer.
        assertEquals(DownloadStatus.DOWNLOADING, entry(path)?.status)
        awaitStatus(path, DownloadStatus.COMPLETED)
    }

    @Test
    fun summaryNotificationPausesAndResumesAllThroughItsReceiver() {
        site.files["long.mp4"] = bytes(600_000)
        site.slowPath = "long.mp4"
        val path = start("long.mp4")
        // Waits for the summary notification and some bytes, so pause-all finds the download under
        // way.
        await("summary notification") { notifications().any { it.channelId == "download_summary" } && File(path).length() > 0 }
        val summary = notifications().first { it.channelId == "download_summary" }
        // Finds the summary action whose pending intent carries the given action, then broadcasts
        // that saved intent as a tap on the action would.
        fun send(action: String) = app.sendBroadcast(shadowOf(summary.actions.first { shadowOf(it.actionIntent).savedIntent.action == action }.actionIntent).savedIntent)
        send("download_action_pause_all")
        awaitStatus(path, DownloadStatus.PAUSED)
        send("download_action_resume_all")
        awaitStatus(path, DownloadStatus.COMPLETED)
        assertArrayEquals(site.files["long.mp4"], File(path).readBytes())
    }

    @Test
    fun failedDownloadNotifiesAndItsRetryCompletesOnceTheServerAnswers() {
        site.files["flaky.bin"] = bytes(10_000)
        // Codes are used one per request; once both are used, the retry is expected to be served
        // the file.
        site.codes["flaky.bin"] = ArrayDeque(listOf(200, 503)) // the probe gets the file, the download a 503
        val path = start("flaky.bin")
        val failed = awaitStatus(path, DownloadStatus.ERROR)
        assertNotNull(failed.error)
        val note = notifications().first { it.channelId == "download_fail" }
        // The fail notification has exactly one action; broadcasting its intent starts the retry.
        app.sendBroadcast(shadowOf(note.actions.single().actionIntent).savedIntent)
        awaitStatus(path, DownloadStatus.COMPLETED)
        assertArrayEquals(site.files["flaky.bin"], File(path).readBytes())
    }

    @Test
    fun unreachableLinkEndsInErrorWithTheFailedNotification() {
        val errors = ArrayList<DownloadUpdate>()
        client.updateListener = { update, _ -> if (update.status == DownloadStatus.ERROR) errors.add(update) }
        // The site holds no such file, so the request gets a 404.
        val path = start("missing.mp4")
        await("$path ERROR") { errors.any { it.downloadFile == path } }
        val failed = errors.first { it.downloadFile == path }
        assertTrue(failed.error.toString().contains("404"))
        assertTrue(notifications().any { it.channelId == "download_fail" })
        // A failed fetch leaves no partial file behind.
        assertFalse(File(path).exists())
        // The entry of a link that never reached the engine stays until it is removed.
        client.dispatchCommand(DownloadCommand.Remove(failed.downloadId))
        await("removed") { manager.getDownload(failed.downloadId) == null }
    }

    @Test
    fun renameRemoveAndDeleteActOnTheRecordAndTheFile() {
        site.files["a.mp4"] = bytes(20_000)
        site.files["b.mp4"] = bytes(30_000)
        val a = start("a.mp4")
        val b = start("b.mp4")
        val idA = awaitStatus(a, DownloadStatus.COMPLETED).downloadId
        val idB = awaitStatus(b, DownloadStatus.COMPLETED).downloadId
        val renamed = File(folder, "renamed.mp4").absolutePath
        var changed: DownloadUpdate? = null
        // The listener gets the old row and the new one; only the new one is kept here.
        client.changeListener = { _, new -> changed = new }
        client.rename(RenameRequest(idA, renamed))
        await("rename") { changed != null }
        assertFalse(File(a).exists())
        assertArrayEquals(site.files["a.mp4"], File(renamed).readBytes())

        client.dispatchCommand(DownloadCommand.Remove(idB))
        await("remove") { manager.getDownload(idB) == null }
        // Remove drops only the row, while Delete below drops both the row and its file.
        assertTrue(File(b).exists())
        client.dispatchCommand(DownloadCommand.Delete(listOf(idA)))
        await("delete") { manager.getDownload(idA) == null && !File(renamed).exists() }
        var stored: List<Int>? = null
        // The engine answers through a callback, so the result is awaited rather than read at
        // once.
        manager.requireEngine().getDownloads { list -> stored = list.map { it.id } }
        await("records") { stored != null }
        assertFalse(stored!!.contains(idA) || stored!!.contains(idB))
    }

    @Test
    fun recordsComeBackInThePageAfterTheEngineReopens() {
        site.files["kept.mp4"] = bytes(40_000)
        site.files["gone.mp4"] = bytes(1_000)
        site.files["broken.mp4"] = bytes(1_000)
        // "broken" gets the file on its first request and a 500 on the download, so it ends in
        // ERROR.
        site.codes["broken.mp4"] = ArrayDeque(listOf(200, 500))
        val kept = start("kept.mp4")
        val gone = start("gone.mp4")
        val broken = start("broken.mp4")
        awaitStatus(kept, DownloadStatus.COMPLETED)
        awaitStatus(gone, DownloadStatus.COMPLETED)
        awaitStatus(broken, DownloadStatus.ERROR)
        // Deleting gone's file, releasing the manager and clearing its rows forces the page to be
        // rebuilt from the engine's stored records.
        File(gone).delete()
        manager.release()
        manager.downloads.clear()
        var page: List<DownloadUpdate>? = null
        client.pageListener = { list, _, _, _ -> page = list }
        client.dispatchCommand(DownloadCommand.Page(0, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1))
        // All three records come back, including the failed one and the one whose file is gone.
        await("page") { page?.size == 3 }
        val byFile = page!!.associateBy { it.downloadFile }
        assertEquals(DownloadStatus.COMPLETED, byFile[kept]!!.status)
        assertTrue(byFile[kept]!!.downloadFileExist)
        // The record stays, but its row reports that the file no longer exists.
        assertFalse(byFile[gone]!!.downloadFileExist)
        assertEquals(DownloadStatus.ERROR, byFile[broken]!!.status)
    }

    @Test
    fun backgroundWorkEndsOnceEveryDownloadFinishedAfterGoingToTheForeground() {
        // Android's part: a validated network, which the work's network constraint waits for.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The work's network constraint needs a validated network, so the active network is given
        // that capability.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        site.files["done.mp4"] = bytes(20_000)
        awaitStatus(start("done.mp4"), DownloadStatus.COMPLETED)
        client.dispatchCommand(DownloadCommand.Page(0, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1))
        // The unique work "file_downloader" must exist once and end as SUCCEEDED after the page
        // command, with no download left running.
        await("the work's end") { WorkManager.getInstance(app).getWorkInfosForUniqueWork("file_downloader").get().single().state == WorkInfo.State.SUCCEEDED }
        // WorkManager started its foreground service with the summary notification.
        val service = Robolectric.buildService(SystemForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        assertEquals(3495, shadowOf(service).lastForegroundNotificationId)
    }
}
