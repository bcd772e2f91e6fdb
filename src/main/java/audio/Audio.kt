package audio

import android.content.Context
import app.playback.PlaybackConstants

/** The download list's names for the shared player and its parts. */
typealias AudioPlayer = app.playback.PlaybackManager
typealias AudioNotificationManager = app.playback.NotificationHelper
typealias AudioQueueNavigator = app.playback.QueueNavigator

object AudioPlayerProvider {
    @JvmStatic
    fun getPlayer(context: Context): Any = PlaybackConstants.loadControl.getInstance(context)

    /** The notification's small icon (= PlaybackConstants.pendingId). */
    @JvmStatic
    var smallIconRes: Int?
        get() = PlaybackConstants.pendingId
        set(value) { PlaybackConstants.pendingId = value }
}
