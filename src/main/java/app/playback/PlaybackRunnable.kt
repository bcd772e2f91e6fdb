package app.playback

import app.download.db.MultiTypeHolder
import app.runner.DispatchRunnable
import app.util2.Helpers
import java.util.TimerTask

/**
 * Delayed player work. Kind 0, 500 ms after playback stopped being active: the audio service
 * leaves the foreground. Kind 1, 300 ms after a timeline change: the shuffle order and the
 * current index are worked out again and the listeners told.
 */
class PlaybackRunnable(private val manager: PlaybackManager, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            if (!manager.isReadyToPlay()) Helpers.stopForegroundService(false)
        } else {
            manager.timelineChangePending = false
            manager.updateShuffleOrder()
            manager.setCurrentIndex(manager.getCurrentWindowIndex(), true)
        }
    }
}

/** Every tick posts the progress report of the poller onto its handler. */
class ProgressTimerTask(private val poller: MultiTypeHolder, private val kind: Int = 0) : TimerTask() {
    override fun run() {
        poller.handler.post(DispatchRunnable(poller, 1))
    }
}
