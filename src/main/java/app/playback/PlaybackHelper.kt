package app.playback

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.Timeline

/**
 * The player PlaybackManager drives (first commit: the PlaybackManager role of the merged
 * app.gallery.PlaybackHelper): the local ExoPlayer, whose play, pause, item change, stop, previous and
 * next go through a 600 ms volume fade while [enabled] is set.
 */
class PlaybackHelper(private val manager: PlaybackManager, private val player: ExoPlayer) : ForwardingPlayer(player) {
    var enabled = true

    /** Set while the volume is lowered (ducked); restoreVolume clears it. */
    var volumeLowered = false

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (!enabled) {
            player.playWhenReady = playWhenReady
            return
        }
        if (playWhenReady) {
            manager.pausing = false
            // The fade to 1.0 starts from silence.
            player.volume = 0.0f
            player.playWhenReady = true
            manager.setVolumeAnimated(1.0f, true, FADE_MS, { player.volume = 1.0f }, null)
            return
        }
        // Listeners hear PAUSED at once; the player pauses when the fade to zero ends.
        manager.pausing = true
        for (listener in manager.listeners) listener.onStateChanged(TransitionState.PAUSED)
        val pauseNow = {
            player.playWhenReady = false
            manager.pausing = false
            player.volume = 1.0f
        }
        manager.setVolumeAnimated(0.0f, true, FADE_MS, pauseNow, pauseNow)
    }

    /** Moving to another item fades out first and seeks at the end of the fade; a seek within the item runs at once. */
    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        if (enabled && player.currentMediaItemIndex != mediaItemIndex) {
            val seekNow = {
                player.seekTo(mediaItemIndex, positionMs)
                manager.setVolumeAnimated(1.0f, true, FADE_MS, { player.volume = 1.0f }, null)
            }
            manager.setVolumeAnimated(0.0f, true, FADE_MS, seekNow, seekNow)
            return
        }
        if (enabled) manager.setVolumeAnimated(1.0f, true, FADE_MS, { player.volume = 1.0f }, null)
        player.seekTo(mediaItemIndex, positionMs)
    }

    /** Listeners hear PAUSED before the fade; the player stops when it ends. */
    override fun stop() {
        if (!enabled) {
            player.stop()
            return
        }
        for (listener in manager.listeners) listener.onStateChanged(TransitionState.PAUSED)
        val stopNow = {
            player.stop()
            player.volume = 1.0f
        }
        manager.setVolumeAnimated(0.0f, true, FADE_MS, stopNow, stopNow)
    }

    override fun seekToPrevious() {
        val playback = manager

        // Listeners hear PAUSED before the fade starts, and the player's own seekToPrevious() waits
        // for the fade's end on this path.
        if (enabled) {
            for (listener in playback.listeners) {
                listener.onStateChanged(TransitionState.PAUSED)
            }
            playback.setVolumeAnimated(0.0F, true, 600L, ControlAction(this, playback, 0), ControlAction(this, playback, 1))
            return
        }
        player.seekToPrevious()
    }

    override fun seekToNext() {
        val playback = manager

        // Listeners hear PAUSED before the fade starts. Without a fade, skipToNextPlayable runs
        // instead of the player's own seekToNext().
        if (enabled) {
            for (listener in playback.listeners) {
                listener.onStateChanged(TransitionState.PAUSED)
            }
            playback.setVolumeAnimated(0.0F, true, 600L, ControlAction(this, playback, 2), ControlAction(this, playback, 3))
            return
        }
        skipToNextPlayable(player)
    }

    /**
     * What runs when the fade of previous (kinds 0, 1) or next (2, 3) ends or is cancelled: the player
     * moves, then the volume comes back up.
     */
    @Suppress("FunctionName")
    private fun ControlAction(helper: PlaybackHelper, playback: PlaybackManager, kind: Int): () -> Unit = {
        if (kind < 2) helper.player.seekToPrevious() else skipToNextPlayable(helper.player)
        playback.setVolumeAnimated(1.0f, true, FADE_MS, { helper.player.volume = 1.0f }, null)
    }

    private companion object {
        const val FADE_MS = 600L

        @JvmStatic
        fun skipToNextPlayable(player: ExoPlayer) {
            val timeline: Timeline = player.V()
            // Does nothing while the timeline is empty or an ad plays.
            if (!timeline.p() && !player.isPlayingAd) {
                val windowIndex: Int = player.currentMediaItemIndex
                val otherWindowIndex: Int = player.nextMediaItemIndex
                // -1 means there is no other window; the current one is then restarted from 0 ms.
                if (otherWindowIndex != -1) {
                    // This position equals C.TIME_UNSET, so the target window starts at its
                    // default position.
                    player.seekToItem(otherWindowIndex, -9223372036854775807L, false)
                    return
                }
                player.seekToItem(windowIndex, 0L, false)
            }
        }
    }
}
