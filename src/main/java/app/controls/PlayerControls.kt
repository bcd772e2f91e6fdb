/*
 * Two listeners tie a PlayerControlView to the PlaybackManager held in
 * PlaybackConstants.instanceHolder: one updates the time text and title from player callbacks, the
 * other shows drag positions and seeks when the drag ends.
 */
package app.controls

import android.widget.TextView
import app.playback.PlaybackConstants
import app.playback.PlaybackManager
import app.playback.TransitionListener
import com.code.app.R
import com.code.app.view.main.player.PlayerControlView
import com.google.android.exoplayer2.ui.TimeBar

/** Keeps the controls of a PlayerControlView in step with the shared player. */
class PlayerStateListener(private val view: PlayerControlView) : TransitionListener() {
    override fun isActive(): Boolean = view.isAttachedToWindow && view.isShown

    override fun onProgress(position: Long, duration: Long) {
        PlayerControlView.updateTimeText(view, position, duration)
    }

    override fun onIndexChanged(index: Int) {
        // A null manager, or an index outside the playlist, leaves the title as it was.
        val manager = PlaybackConstants.instanceHolder.peek() as PlaybackManager? ?: return
        val item = manager.playlist.getOrNull(manager.getCurrentWindowIndex()) ?: return
        view.findViewById<TextView>(R.id.tvTitle)?.text = item.title
    }
}

/** Dragging the time bar shows the position; letting go seeks there. */
class ScrubListener(private val view: PlayerControlView) : TimeBar.OnScrubListener {
    override fun onScrubStart(timeBar: TimeBar, position: Long) {}

    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        // While dragging, 0 is passed as the duration.
        PlayerControlView.updateTimeText(view, position, 0L)
    }

    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
        // A cancelled drag does not seek, so playback keeps its position.
        if (canceled) return
        val manager = PlaybackConstants.instanceHolder.peek() as PlaybackManager? ?: return
        manager.currentPlayer?.seekTo(position)
    }
}
