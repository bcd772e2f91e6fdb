package app.playback

import android.view.View
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * PlayerViewController
 *
 * Binds the player to the StyledPlayerView, or hides the view when there is no video.
 */
class PlayerViewController(
    val playerView: StyledPlayerView?
) {
    /**
     * Apply the bool parameter to PlayerView.
     */
    fun applyPlayer(noVideo: Boolean, player: Player) {
        // A null playerView makes both branches no-ops.
        with(playerView) {
            if (!noVideo) {
                this?.visibility = View.VISIBLE
                this?.player = player
            } else {
                // Hiding leaves any player set by an earlier call attached to the view.
                this?.visibility = View.GONE
            }
        }
    }

    fun switchPlayer(noVideo: Boolean, player: Player) = applyPlayer(noVideo, player)
}
