/*
 * Runs MainActivity's download list against a local HTTP server and checks the whole flow: typing
 * or sharing a link, the link dialog's file lookup, downloading, and then opening, renaming,
 * sharing, selecting, deleting, sorting, filtering and paging the rows. Downloads happen on
 * background threads, so waitFor moves the main looper's clock and sleeps in turn until a check
 * holds or 15 seconds pass. Helpers locate rows through the list's adapter and views through a
 * depth-first search of the latest dialog. Taps are sent as real touch events, while menu entries
 * are handed straight to the listeners the app uses. Each test starts a fresh server and stops it
 * afterwards.
 */
package com.code.app.view.download

import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.code.app.R
import com.code.app.downloader.TestSite
import com.code.app.downloader.manager.ClientProvider
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.view.main.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

/** The download screens as the app joins them: MainActivity's download list and its link dialog. */
@RunWith(com.code.app.AppRunner::class)
class DownloadScreensTest {
    private lateinit var server: HttpServer

    @Before
    fun serve() {
        // Port 0 lets the system pick a free port, and url reads that port back; a backlog of 0
        // uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/media/") { ex ->
            val name = ex.requestURI.path.substringAfterLast('/')
            // The size depends on the name's length, so each test knows what to expect: "clip.mp4"
            // has 8 characters, giving 1000 + 8 × 100 = 1800 bytes.
            val bytes = ByteArray(1000 + name.length * 100) { it.toByte() }
            val head = ex.requestMethod == "HEAD"
            // The type follows the extension: .pdf and .png get their own types, and every other
            // name is served as video/mp4.
            ex.responseHeaders.add("Content-Type", if (name.endsWith(".pdf")) "application/pdf" else if (name.endsWith(".png")) "image/png" else "video/mp4")
            // For HEAD, a length of -1 tells HttpServer that no body follows, so only the headers
            // answer a lookup.
            ex.sendResponseHeaders(200, if (head) -1 else bytes.size.toLong())
            if (!head) ex.responseBody.write(bytes)
            ex.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/media/$name"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, check: () -> Boolean) {
        // The deadline is wall-clock time, because downloads run on real threads that the looper
        // shadow does not drive.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // Each step moves the main looper's clock by 100 ms, so delayed posts such as the
            // list's reloads get to run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (check()) return
            // A real pause that gives background threads time to work between checks.
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun openList(intent: Intent? = null): DownloadListFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("the download list") { activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) != null }
        val fragment = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) as DownloadListFragment
        // The list counts as loaded once its pull-to-refresh spinner stops.
        waitFor("the list to load") { !fragment.binding.refreshLayout.isRefreshing }
        return fragment
    }

    private fun files(dialog: DownloadFragment) =
        dialog.inputView?.adapter?.let { a -> (0 until a.itemCount).map { a.getItem(it) as FileInfo } } ?: emptyList()

    /** Types the link into the list's field and presses its Download button: the link dialog opens. */
    private fun typeLink(list: DownloadListFragment, link: String): DownloadFragment {
        list.binding.urlInput.setText(link)
        list.binding.b.performClick()
        idle()
        // The dialog that the Download button opened is the one the list keeps as linkResolver.
        return list.linkResolver!!
    }

    private fun pressDownload(dialog: DownloadFragment) {
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()
    }

    private fun rows(list: DownloadListFragment) =
        (0 until list.adapter!!.itemCount).mapNotNull { list.adapter!!.getItem(it) as? DownloadItem }

    private fun names(list: DownloadListFragment) = rows(list).map { File(it.update.filePath).name }

    /** Downloads one file through the link dialog; returns its row once COMPLETED. */
    private fun download(list: DownloadListFragment, name: String): DownloadItem {
        val dialog = typeLink(list, url(name))
        // Elvis binds tighter than the comparison, so this reads (fileSize ?: 0) > 0: it waits
        // until the lookup has given the first file a size.
        waitFor("the file row of $name") { files(dialog).firstOrNull()?.fileSize ?: 0 > 0 }
        pressDownload(dialog)
        var row: DownloadItem? = null
        waitFor("the completed row of $name") {
            // The row is matched by the end of its path and must be COMPLETED, so a queued or
            // running row of the same file does not count.
            row = rows(list).firstOrNull { it.update.filePath.endsWith(name) && it.update.status == DownloadStatus.COMPLETED }
            row != null
        }
        return row!!
    }

    private fun holder(list: DownloadListFragment, item: DownloadItem): RecyclerView.ViewHolder {
        val position = rows(list).indexOfFirst { it.update.filePath == item.update.filePath }
        var holder: RecyclerView.ViewHolder? = null
        (list.binding.f as RecyclerView).scrollToPosition(position)
        waitFor("row $position on screen") {
            holder = (list.binding.f as RecyclerView).findViewHolderForAdapterPosition(position)
            holder != null
        }
        return holder!!
    }

    /** A finger's tap on the row's view [id] (its title: the row's body), dispatched to the row as touches. */
    private fun touch(row: View, id: Int = R.id.download_title) {
        val target = row.findViewById<View>(id)!!
        // getHitRect gives the rectangle in the target's parent's coordinates; the next line moves
        // it into the row's coordinates so the touch lands on the target.
        val at = Rect().also { target.getHitRect(it) }
        (row as ViewGroup).offsetDescendantRectToMyCoords(target.parent as View, at)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A DOWN and then an UP at the centre, with zero times and no meta state, which the
            // row reads as a click.
            val event = MotionEvent.obtain(0, 0, action, at.exactCenterX(), at.exactCenterY(), 0)
            row.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }

    /** Picks an entry of the row's popup menu (menu_download_actions) as the menu hands it on. */
    private fun rowMenu(list: DownloadListFragment, item: DownloadItem, entry: Int) {
        val popup = PopupMenu(list.requireContext(), list.binding.f)
        popup.menuInflater.inflate(R.menu.menu_download_actions, popup.menu)
        // Builds the row's menu listener directly with the row's position, item and list, and
        // passes it the entry from the inflated menu, so the popup never needs to be shown.
        DownloadMenuClickListener(rows(list).indexOfFirst { it.update.filePath == item.update.filePath }, item, list).onMenuItemClick(popup.menu.findItem(entry)!!)
        idle()
    }

    private fun toolbarAction(list: DownloadListFragment, id: Int) {
        (list.binding.j as Toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean): T? {
        // Checks the view itself before its children, so the first match in depth-first order is
        // returned.
        if (type.isInstance(root) && test(type.cast(root)!!)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type, test)?.let { return it }
        return null
    }

    /** An app on the device that takes the action for the type (Robolectric has none). */
    private fun installAppFor(action: String, type: String) {
        val component = android.content.ComponentName("org.example.other", "org.example.other.Main")
        val pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
        pm.addActivityIfNotPresent(component)
        // An implicit intent sent with startActivity carries CATEGORY_DEFAULT, so the filter needs
        // it, plus the action and MIME type, before the package manager will resolve to this
        // activity.
        pm.addIntentFilterForActivity(component, android.content.IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType(type) })
    }

    /**
     * The decor view holds the whole window of the most recent dialog, buttons included.
     */
    private fun latestDialogView(): View = (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView

    /** Checks a radio option (its id is its label's string id) of the sheet on screen. */
    private fun checkOption(label: Int) {
        find(latestDialogView(), RadioButton::class.java) { it.id == label }!!.performClick()
        idle()
    }

    @Test
    fun typedLinkListsTheFileAndDownloadsIt() {
        val list = openList()
        val dialog = typeLink(list, url("clip.mp4"))
        assertTrue(DownloadFragment.isShowing)
        waitFor("the file row") { files(dialog).firstOrNull()?.fileSize ?: 0 > 0 }
        assertEquals("clip.mp4", files(dialog).single().fileName)
        // 1800 is the server's size for "clip.mp4", seen first by the lookup and then as the
        // length of the saved file.
        assertEquals(1800L, files(dialog).single().fileSize)
        pressDownload(dialog)
        assertFalse(DownloadFragment.isShowing)
        waitFor("the completed row") { rows(list).singleOrNull()?.update?.status == DownloadStatus.COMPLETED }
        assertEquals(1800L, File(rows(list).single().update.filePath).length())
    }

    @Test
    fun sharedLinkOpensTheDialogWithItsFile() {
        // A plain-text ACTION_SEND carries the link in EXTRA_TEXT; the activity then opens its own
        // link dialog without anything being typed.
        val list = openList(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url("shared.mp4")))
        val activity = list.requireActivity() as MainActivity
        waitFor("the shared file row") { activity.downloadFragment?.let { files(it).firstOrNull()?.fileSize ?: 0 > 0 } == true }
        assertEquals("shared.mp4", files(activity.downloadFragment!!).single().fileName)
    }

    @Test
    fun emptyOrMalformedLinkShowsMessageAndStartsNothing() {
        val list = openList()
        val empty = typeLink(list, "")
        pressDownload(empty)
        assertEquals(list.getString(R.string.msg_no_download_selected), ShadowToast.getTextOfLatestToast())
        empty.dismiss()
        // A malformed link is rejected as soon as the dialog opens, with its own message and no
        // file rows; pressing Download then gives the same message as an empty link.
        val malformed = typeLink(list, "not a link")
        assertEquals(list.getString(R.string.unsupported_url_message), ShadowToast.getTextOfLatestToast())
        assertTrue(files(malformed).isEmpty())
        pressDownload(malformed)
        assertEquals(list.getString(R.string.msg_no_download_selected), ShadowToast.getTextOfLatestToast())
        // Two seconds of looper time let any delayed work run before the test checks that neither
        // the list nor the download manager holds a download.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(0, rows(list).size)
        assertTrue(com.code.app.downloader.manager.ClientProvider.getDownloadManager(list.requireContext()).downloads.isEmpty())
    }

    @Test
    fun tappingRowOpensTheFileInItsViewer() {
        val list = openList()
        // Only PDFs get an outside handler; the PNGs have none, so they stay with the app's own
        // viewer.
        installAppFor(Intent.ACTION_VIEW, "application/pdf")
        val image = download(list, "a.png")
        download(list, "b.png")
        val row = download(list, "paper.pdf")
        touch(holder(list, row).itemView)
        val opened = shadowOf(list.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.data.toString().endsWith("paper.pdf"))
        // Opening the PDF through an outside app must leave the in-app viewer unopened.
        assertNull(list.imageViewer)
        // the row's open button shows the viewer at that row's image
        touch(holder(list, image).itemView, R.id.download_item_view)
        assertTrue(find(latestDialogView(), TextView::class.java) { it.text.toString() == "a.png" } != null)
    }

    @Test
    fun renameRenamesTheFileOnDisk() {
        val list = openList()
        val row = download(list, "old.mp4")
        val oldFile = File(row.update.filePath)
        // The test expects a dialog with a text field, whose text becomes the file's new name when
        // confirmed.
        rowMenu(list, row, R.id.download_file_share)
        val input = find(latestDialogView(), EditText::class.java) { true }!!
        input.setText("new.mp4")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        waitFor("the renamed file") { File(oldFile.parentFile, "new.mp4").exists() }
        assertFalse(oldFile.exists())
    }

    @Test
    fun shareSendsTheFile() {
        val list = openList()
        installAppFor(Intent.ACTION_SEND, "video/mp4")
        val row = download(list, "mine.mp4")
        rowMenu(list, row, R.id.share)
        var sent = shadowOf(list.requireActivity()).nextStartedActivity
        // A share may be wrapped in a chooser; the intent it would send is inside EXTRA_INTENT.
        if (sent.action == Intent.ACTION_CHOOSER) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The file may be passed either as an extra, such as a stream URI, or as the intent's
        // data, so either form is accepted.
        assertTrue(sent.extras.toString().contains("mine.mp4") || sent.data.toString().endsWith("mine.mp4"))
    }

    @Test
    fun selectTwoRowsAndDeleteRemovesBothFiles() {
        val list = openList()
        val first = download(list, "a.mp4")
        val second = download(list, "b.mp4")
        toolbarAction(list, R.id.select_action)
        // Choosing the select action must start an action mode; in that mode, touching a row
        // selects it instead of opening it.
        val mode = list.actionMode!!
        touch(holder(list, first).itemView)
        touch(holder(list, second).itemView)
        assertEquals(2, list.selectedIds.size)
        list.actionModeCallback.onActionItemClicked(mode, mode.menu.findItem(R.id.delete_selected_action)!!)
        idle()
        val delete = list.getString(R.string.mode_delete)
        // The confirmation is found by its text, mode_delete, anywhere in the latest dialog and
        // then clicked.
        find(latestDialogView(), TextView::class.java) { it.text.toString() == delete }!!.performClick()
        waitFor("both files gone") { !File(first.update.filePath).exists() && !File(second.update.filePath).exists() }
        waitFor("both rows gone") { rows(list).isEmpty() }
    }

    @Test
    fun filterByStatusAndSortByDateInBothOrders() {
        val list = openList()
        download(list, "first.mp4")
        download(list, "second.mp4")
        toolbarAction(list, R.id.sort_action)
        // Sorting is by date: ascending lists the first download first, and descending reverses
        // that.
        checkOption(R.string.mode_date)
        checkOption(R.string.mode_asc)
        waitFor("oldest first") { names(list) == listOf("first.mp4", "second.mp4") }
        checkOption(R.string.mode_desc)
        waitFor("newest first") { names(list) == listOf("second.mp4", "first.mp4") }
        (ShadowDialog.getLatestDialog() as Dialog).dismiss()

        toolbarAction(list, R.id.filter_action)
        checkOption(R.string.title_completed)
        // The completed filter keeps both rows in the descending order chosen earlier; the error
        // filter leaves none, since neither download failed.
        waitFor("completed rows only") { names(list) == listOf("second.mp4", "first.mp4") }
        checkOption(R.string.title_error)
        waitFor("failed rows only") { names(list).isEmpty() }
    }

    @Test
    fun youtubeLinkGoesToItsOwnAppAndOtherLinksAreLookedUp() {
        val list = openList()
        val dialog = DownloadFragment()
        // YouTube links are recognized with or without a scheme and on the m. host, while a name
        // that only contains youtube.com in its path, and null, are not.
        assertTrue(dialog.isValidUrl("https://www.youtube.com/watch?v=abc"))
        assertTrue(dialog.isValidUrl("youtu.be/abc"))
        assertTrue(dialog.isValidUrl("https://m.youtube.com/shorts/abc"))
        assertFalse(dialog.isValidUrl("https://example.com/youtube.com.mp4"))
        assertFalse(dialog.isValidUrl(null))
        typeLink(list, "https://www.youtube.com/watch?v=abc")
        // Typing a YouTube link hands it to ACTION_VIEW unchanged and shows no link dialog.
        val opened = shadowOf(list.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.youtube.com/watch?v=abc", opened.dataString)
        assertFalse(DownloadFragment.isShowing)
    }

    @Test
    fun fileNamesMustBeGivenAndShortEnough() {
        val list = openList()
        val dialog = typeLink(list, url("named.mp4"))
        waitFor("the file row") { files(dialog).firstOrNull()?.fileSize ?: 0 > 0 }
        val name = find(dialog.inputView!!, EditText::class.java) { it.id == R.id.editFileName }!!
        val max = list.resources.getInteger(R.integer.download_max_file_name_length)
        // A name one character over the limit, and an empty name, each fail: the toast reports
        // invalid settings and the row carries the specific reason.
        for ((typed, message) in listOf("x".repeat(max + 1) to R.string.download_msg_invalid_name_long, "" to R.string.download_msg_no_name)) {
            name.setText(typed)
            pressDownload(dialog)
            assertEquals(list.getString(R.string.msg_invalid_file_settings), ShadowToast.getTextOfLatestToast())
            assertEquals(list.getString(message), files(dialog).single().validateMessage)
        }
        name.setText("x".repeat(max))
        pressDownload(dialog)
        // A name of exactly the maximum length is accepted, and the saved file gets the .mp4
        // extension added to it.
        waitFor("the download of the renamed file") { names(list) == listOf("x".repeat(max) + ".mp4") }
    }

    /** A reload that finds fewer rows than the list held (45 loaded, 25 left) does not end paging after its first 20. */
    @Test
    fun aReloadWithFewerRowsThanTheListHeldKeepsPaging() {
        val list = openList()
        val vm = list.viewModel
        val row = { i: Int ->
            DownloadUpdate().apply {
                downloadId = 100 + i
                downloadUid = "${100 + i}"
                downloadUrl = url("r$i.mp4")
                downloadFile = File(list.requireContext().cacheDir, "r$i.mp4").absolutePath
            }
        }
        // The list starts with 45 rows, and paging is marked as not yet ended.
        vm.originalList = (0 until 45).map { com.code.app.util.DownloadItemFactory.create(row(it)) }.toMutableList()
        vm.loadMoreEnd.value = false
        var endedWithThePage: Boolean? = null
        // Records loadMoreEnd at the moment a 20-row page reaches reset, so the value checked is
        // the one set together with that page.
        vm.reset.observeForever { if (it.size == 20) endedWithThePage = vm.loadMoreEnd.value }
        // The listener gets 20 rows along with 0, 25 and null. Since 20 is fewer than 25, rows
        // remain, and paging must stay open.
        vm.downloader.pageListener!!((0 until 20).map(row), 0, 25, null)
        waitFor("the first page") { endedWithThePage != null }
        assertEquals(false, endedWithThePage)
    }

    /** The list adds a row on its QUEUED report even when the download has gone on before the list hears of it. */
    @Test
    fun aQueuedReportListsTheRowThoughTheDownloadHasGoneOnSince() {
        val list = openList()
        val update = DownloadUpdate().apply {
            downloadId = 7
            downloadUid = "7"
            downloadUrl = url("fast.mp4")
            downloadFile = File(list.requireContext().cacheDir, "fast.mp4").absolutePath
        }
        val manager = ClientProvider.getDownloadManager(list.requireContext())
        // Moves the clock past the reload the list runs when it starts, so that reload cannot
        // replace the row this test is waiting for.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the start's own reload is done
        manager.updateStatus(DownloadStatus.QUEUED, update)
        // Both statuses are reported before the looper runs, so by the time the list handles
        // QUEUED, the download has already moved to DOWNLOADING.
        manager.updateStatus(DownloadStatus.DOWNLOADING, update)
        waitFor("the queued row") { rows(list).map { it.update.downloadId } == listOf(7) }
    }

    @Test
    fun linkFailingAtTheStartShowsAFailedRowThatItsRetryDownloadsOnceTheServerAnswers() {
        val site = TestSite()
        // The file served by the second site holds 3000 bytes, which are compared with the saved
        // file at the end.
        site.files["late.mp4"] = TestSite.bytes(3000)
        try {
            val list = openList()
            val dialog = typeLink(list, site.url("late.mp4"))
            waitFor("the file row") { files(dialog).firstOrNull()?.fileSize ?: 0 > 0 }
            // The 404 is queued only after the lookup has found the file, so it is the download's
            // start that meets it.
            site.codes["late.mp4"] = ArrayDeque(listOf(404)) // the link fails when the download starts
            pressDownload(dialog)
            waitFor("the failed row") { rows(list).singleOrNull()?.update?.status == DownloadStatus.ERROR }
            assertTrue(rows(list).single().update.error.toString().contains("404"))
            val nm = shadowOf(list.requireContext().getSystemService(NotificationManager::class.java))
            // The failure notification on the download_fail channel has a single action, and
            // sending its PendingIntent retries the download.
            nm.allNotifications.first { it.channelId == "download_fail" }.actions.single().actionIntent.send()
            waitFor("the completed row") { rows(list).singleOrNull()?.update?.status == DownloadStatus.COMPLETED }
            // The retried download must save the site's bytes exactly.
            assertArrayEquals(site.files["late.mp4"], File(rows(list).single().update.filePath).readBytes())
        } finally {
            // Closed in finally, so a failed assertion or a timeout still shuts the second site
            // down.
            site.close()
        }
    }
}
