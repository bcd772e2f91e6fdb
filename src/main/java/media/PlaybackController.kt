package media

import app.playback.PlaybackConstants
import app.playback.PlaybackManager

/**
 * Video playback follows the list's visibility: a video the shared player plays is paused while
 * the list is hidden and resumed when it shows again. Audio keeps playing.
 */
class PlaybackController {
    private var pausedVideo = false

    private fun player(): PlaybackManager? = PlaybackConstants.loadControl.peek() as PlaybackManager?

    fun onPause() {
        val player = player()?.currentPlayer ?: return
        if (player.isPlaying && player.videoSize.width > 0) {
            player.playWhenReady = false
            pausedVideo = true
        }
    }

    fun onResume() {
        if (pausedVideo) player()?.currentPlayer?.playWhenReady = true
        pausedVideo = false
    }

    fun release() {
        pausedVideo = false
    }
}
