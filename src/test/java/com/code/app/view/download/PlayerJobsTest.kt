package com.code.app.view.download

import android.app.Dialog
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.playback.PlaybackConstants
import app.playback.PlaybackManager
import app.playback.PlaybackManagerTest
import app.runner.MediaViewerController
import com.code.app.R
import com.code.app.downloader.model.DownloadStatus
import com.code.app.mediaplayer.AudioPlayerService
import com.code.app.view.main.MainActivity
import com.code.app.view.main.player.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import dialogs.ImageViewerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Opening downloaded files from the download list: video in the app's player, audio through the
 * audio service, images in the viewer. Robolectric has no media codecs: ExoPlayer gets the file as
 * its media item and its play/pause/seek state, but decodes nothing. The files hold MPEG audio frames
 * (whatever their extension), which ExoPlayer's extractors parse without a codec.
 */
@RunWith(com.code.app.AppRunner::class)
class PlayerJobsTest {
    @Before
    fun setUp() {
        forgetPlayer(false)
    }

    @After
    fun tearDown() {
        forgetPlayer(true)
    }

    /** The player is one per process; each test's app gets a new one. */
    private fun forgetPlayer(release: Boolean) {
        if (release) runCatching { (PlaybackConstants.instanceHolder.peek() as PlaybackManager?)?.release() }
        val field = PlaybackConstants.instanceHolder.javaClass.getDeclaredField("instance")
        field.isAccessible = true
        field.set(PlaybackConstants.instanceHolder, null)
        AudioPlayerService.instance = null
        AudioPlayerService.notificationId = 1543
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // the list reloads on delayed posts: the clock has to move for them to run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun openList(): DownloadListFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var fragment: DownloadListFragment? = null
        waitFor("the download list") {
            fragment = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) as DownloadListFragment?
            fragment?.view != null
        }
        waitFor("the list to load") { !fragment!!.binding.refreshLayout.isRefreshing }
        // the reloads the list posts after its first page run before the test shows its rows
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        return fragment!!
    }

    /**
     * A completed download of [name] on disk, shown as a row the way the downloader's page reaches
     * the list (its view model's reset). The download itself is the downloader's job, not this one.
     */
    /** The rows this test has shown. */
    private val shown = mutableListOf<DownloadItem>()

    private fun completedRow(list: DownloadListFragment, name: String, mime: String, id: Int, exists: Boolean = true): DownloadItem {
        val file = File(list.requireContext().filesDir, name)
        if (exists) file.writeBytes(PlaybackManagerTest.mpegFrames())
        val update = com.code.app.downloader.model.DownloadUpdate()
        update.downloadId = id
        update.downloadUid = "uid$id"
        update.downloadTitle = name
        update.downloadFile = file.absolutePath
        update.downloadMimeType = mime
        update.status = DownloadStatus.COMPLETED
        update.downloadFileExist = exists
        val row = com.code.app.util.DownloadItemFactory.create(update)
        @Suppress("UNCHECKED_CAST")
        val reset = list.viewModel.reset as androidx.lifecycle.MutableLiveData<List<Any>>
        shown += row
        // a reload of the downloader's page that was still under way replaces the rows: show them again then
        waitFor("the row of $name") { rows(list).containsAll(shown) || run { reset.value = rows(list).filterNot { it in shown } + shown; false } }
        return row
    }

    private fun rows(list: DownloadListFragment) =
        (0 until list.adapter!!.itemCount).mapNotNull { list.adapter!!.getItem(it) as? DownloadItem }

    /** Taps the row as a person does. */
    private fun tap(list: DownloadListFragment, item: DownloadItem) {
        val position = rows(list).indexOf(item)
        val recycler = list.binding.f as RecyclerView
        var holder: RecyclerView.ViewHolder? = null
        recycler.scrollToPosition(position)
        waitFor("row $position on screen") {
            holder = recycler.findViewHolderForAdapterPosition(position)
            holder != null
        }
        holder!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun player(): PlaybackManager =
        PlaybackConstants.instanceHolder.getInstance(RuntimeEnvironment.getApplication()) as PlaybackManager

    private fun viewer(list: DownloadListFragment): MediaViewerController =
        (list.imageViewer!!.dialog as ImageViewerDialog).viewerView.controller

    private fun <T> find(root: android.view.View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun downloadedVideoPlaysInTheAppPlayer() {
        val list = openList()
        val row = completedRow(list, "clip.mp4", "video/mp4", 1)
        tap(list, row)
        val dialog = (list.imageViewer!!.dialog as ImageViewerDialog).alertDialog
        assertTrue(dialog.isShowing)
        lateinit var controls: PlayerControlView
        waitFor("the player page") { find(viewer(list), PlayerControlView::class.java)?.also { controls = it } != null }
        val exo = player().player!!
        // The page's player view shows the shared player, and that player has the downloaded file.
        assertSame(exo, find(controls, StyledPlayerView::class.java)!!.player)
        assertEquals(1, exo.mediaItemCount)
        assertEquals(Uri.fromFile(File(row.update.filePath)).path, exo.currentMediaItem!!.localConfiguration!!.uri.path)
        assertTrue(exo.playWhenReady)
        // Pause, play and seek through the app's controls change the player's state.
        player().pause()
        waitFor("the fade-out pause") { !exo.playWhenReady }
        player().play()
        assertTrue(exo.playWhenReady)
        player().seekTo(0, 1500L, true)
        assertEquals(1500L, exo.currentPosition)
        // Closing the viewer (its close button) pauses the video.
        viewer(list).overlayView!!.findViewById<android.view.View>(2131362211)!!.performClick()
        waitFor("the viewer to close") { !dialog.isShowing }
        waitFor("the pause on close") { !exo.playWhenReady }
    }

    @Test
    fun downloadedAudioPlaysThroughTheAudioService() {
        val list = openList()
        val row = completedRow(list, "song.mp3", "audio/mpeg", 2)
        tap(list, row)
        val manager = player()
        val exo = manager.player!!
        assertEquals(listOf(row.update.filePath), manager.playlist.map { it.resolveUri().path })
        assertEquals("audio/*", manager.playlist[0].mimeType)
        assertEquals(Uri.fromFile(File(row.update.filePath)).path, exo.currentMediaItem!!.localConfiguration!!.uri.path)
        assertTrue(exo.playWhenReady)
        // The notification starts the audio service, which runs in the foreground with it.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = generateSequence { app.nextStartedService }.firstOrNull { it.component?.className == AudioPlayerService::class.java.name }
        assertNotNull("audio service started", started)
        val service = Robolectric.buildService(AudioPlayerService::class.java, started!!).create().startCommand(0, 1).get()
        assertSame(manager, service.player)
        assertEquals(PlaybackManager.NOTIFICATION_ID, AudioPlayerService.notificationId)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // The image viewer stays shut for audio.
        assertNull(list.imageViewer)
    }

    @Test
    fun downloadedImageOpensInTheViewerAndBackClosesIt() {
        val list = openList()
        completedRow(list, "a.png", "image/png", 3)
        val second = completedRow(list, "b.png", "image/png", 4)
        tap(list, second)
        val dialog: Dialog = (list.imageViewer!!.dialog as ImageViewerDialog).alertDialog
        assertTrue(dialog.isShowing)
        val viewer = viewer(list)
        // Both images are pages; the tapped one is shown, with its name in the overlay.
        val images = rows(list).filter { it.update.filePath.endsWith(".png") }
        assertEquals(images.indexOf(second), viewer.currentPosition)
        val title = viewer.overlayView!!.findViewById<android.widget.TextView>(2131362721)!!
        assertEquals("b.png", title.text.toString())
        viewer.currentPosition = images.indexOf(images.first { it !== second })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a.png", title.text.toString())
        assertNull(find(viewer, PlayerControlView::class.java))
        dialog.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rowWhoseFileIsGoneShowsFileNotExists() {
        val list = openList()
        // The downloader's sync reports a completed file that is gone from disk (downloadFileExist false).
        val row = completedRow(list, "gone.mp4", "video/mp4", 5, exists = false)
        tap(list, row)
        assertEquals(list.getString(R.string.msg_file_not_exists), list.viewModel.message.value)
        assertNull(list.imageViewer)
    }
}
