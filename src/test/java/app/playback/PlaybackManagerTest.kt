package app.playback

import android.net.Uri
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.media.MediaItemData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The shared player's playlist rules and its queue navigation through the media session. */
@RunWith(com.code.app.AppRunner::class)
class PlaybackManagerTest {
    private lateinit var manager: PlaybackManager

    @Before
    fun setUp() {
        val field = PlaybackConstants.instanceHolder.javaClass.getDeclaredField("instance")
        field.isAccessible = true
        field.set(PlaybackConstants.instanceHolder, null)
        manager = PlaybackConstants.instanceHolder.getInstance(RuntimeEnvironment.getApplication()) as PlaybackManager
    }

    @After
    fun tearDown() {
        runCatching { manager.release() }
    }

    private fun items(vararg names: String) = names.mapIndexed { i, name ->
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        file.writeBytes(mpegFrames())
        MediaItemData(i + 1, name, Uri.parse(file.path), "audio/*")
    }

    /** Runs the main looper past the 600 ms volume fades. */
    private fun fade() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    companion object {
        /** A short MPEG-1 Layer III stream (128 kbit/s, 44.1 kHz, silent frames, 5 s) that ExoPlayer parses. */
        fun mpegFrames(): ByteArray {
            val frame = ByteArray(417)
            frame[0] = 0xFF.toByte(); frame[1] = 0xFB.toByte(); frame[2] = 0x90.toByte(); frame[3] = 0x64
            return ByteArray(417 * 200) { frame[it % 417] }
        }
    }

    @Test
    fun playlistStartsAtItsIndexAndSeeksStayInside() {
        val indexes = ArrayList<Int>()
        manager.addListener(object : TransitionListener() {
            override fun onIndexChanged(index: Int) { indexes.add(index) }
        })
        manager.setPlaylist(items("a.mp3", "b.mp3", "c.mp3"), startIndex = 2, play = false)
        fade()
        val exo = manager.player!!
        assertEquals(3, exo.mediaItemCount)
        assertEquals(Uri.fromFile(File(RuntimeEnvironment.getApplication().filesDir, "c.mp3")), exo.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals(2, manager.getCurrentPlaylistIndex())
        assertFalse(exo.playWhenReady)
        assertEquals(2, indexes.last())
        // An index outside the playlist is ignored; one inside moves there at the given position.
        manager.seekTo(3, 0L, true)
        manager.seekTo(-1, 0L, true)
        fade()
        assertEquals(2, exo.currentMediaItemIndex)
        assertFalse(exo.playWhenReady)
        manager.seekTo(0, 4000L, true)
        fade()
        assertEquals(0, exo.currentMediaItemIndex)
        // Playing from 4000 ms on (the fade lets the clock run a little).
        assertTrue(exo.currentPosition in 4000L..4800L)
        assertTrue(exo.playWhenReady)
        // A new playlist replaces the old one and starts from its first item.
        manager.setPlaylist(items("d.mp3"))
        fade()
        assertEquals(1, exo.mediaItemCount)
        assertEquals(listOf("d.mp3"), manager.playlist.map { it.title })
        assertEquals(0, exo.currentMediaItemIndex)
    }

    @Test
    fun queueNavigatorPublishesTheQueueAndSkips() {
        val session = MediaSessionCompat(RuntimeEnvironment.getApplication(), "audio_player_media_session", null, null)
        val navigator = QueueNavigator(manager, session)
        manager.setPlaylist(items("a.mp3", "b.mp3"), 0, true)
        fade()
        val exo = manager.player!!
        // What the session connector asks of the navigator when the timeline changes.
        navigator.onTimelineChanged(exo)
        assertEquals(0L, navigator.getActiveQueueItemId(exo))
        val actions = navigator.getSupportedQueueNavigatorActions(exo)
        assertTrue(actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L)
        assertTrue(actions and PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM != 0L)
        // Next, previous and a queue item (the notification's and the session's commands) move
        // through the playlist; an id outside it is ignored.
        navigator.onSkipToNext(exo)
        assertEquals(1, exo.currentMediaItemIndex)
        navigator.onSkipToPrevious(exo)
        assertEquals(0, exo.currentMediaItemIndex)
        navigator.onSkipToQueueItem(exo, 5L)
        assertEquals(0, exo.currentMediaItemIndex)
        navigator.onSkipToQueueItem(exo, 1L)
        assertEquals(1, exo.currentMediaItemIndex)
        navigator.onTimelineChanged(exo)
        assertEquals(1L, navigator.getActiveQueueItemId(exo))
        session.release()
    }
}
