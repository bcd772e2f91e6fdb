package app.playback

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer

/**
 * The player PlaybackManager drives (first commit: the PlaybackManager role of the merged
 * app.gallery.PlaybackHelper): the local ExoPlayer, whose play, pause, item change and stop go
 * through a 600 ms volume fade while [enabled] is set.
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

    private companion object {
        const val FADE_MS = 600L
    }
}
