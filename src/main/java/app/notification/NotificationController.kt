/*
 * Passes PlaybackManager.NOTIFICATION_ID and the library's stock play, pause, stop, rewind,
 * fast-forward, previous and next drawables to the superclass. Its properties have setters that
 * store a value and forward it to the matching superclass setter, so assigning a property also
 * updates the notification. Some values have a second name that reads or writes the same field.
 */
package app.notification

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import app.playback.PlaybackManager
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.R

/**
 * The playback notification (ExoPlayer's PlayerNotificationManager) with the state the app's code
 * reads and sets by name: a message 0 on mainHandler refreshes it, as on the library's own handler.
 */
open class NotificationController(
    context: Context,
    channelId: String,
    listener: PlayerNotificationManager.NotificationListener?,
    descriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter,
    actionReceiver: PlayerNotificationManager.CustomActionReceiver?,
    smallIcon: Int
) : PlayerNotificationManager(
    context, channelId, PlaybackManager.NOTIFICATION_ID, descriptionAdapter, listener, actionReceiver, smallIcon,
    R.drawable.exo_notification_play, R.drawable.exo_notification_pause, R.drawable.exo_notification_stop,
    R.drawable.exo_notification_rewind, R.drawable.exo_notification_fastforward,
    R.drawable.exo_notification_previous, R.drawable.exo_notification_next, null
) {
    var listener: PlayerNotificationManager.NotificationListener? = listener

    /**
     * The callback returns true for every message, so a message with any other what is consumed
     * and does nothing.
     */
    val mainHandler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == 0) invalidate()
        true
    }
    val handler: Handler get() = mainHandler

    /** True once the notification has been posted. */
    var isNotificationStarted = false
    val started: Boolean get() = isNotificationStarted

    /**
     * JvmName keeps this setter's Java name apart from the inherited setMediaSessionToken that it
     * calls.
     */
    @set:JvmName("updateMediaSessionToken")
    var mediaSessionToken: MediaSessionCompat.Token? = null
        set(value) {
            field = value
            // A null token is only stored, and the superclass keeps whatever token it had.
            if (value != null) setMediaSessionToken(value)
        }
    var sessionToken: MediaSessionCompat.Token?
        get() = mediaSessionToken
        set(value) { mediaSessionToken = value }

    var smallIconRes: Int = smallIcon
        set(value) {
            field = value
            setSmallIcon(value)
        }

    /** Previous and next in the notification. */
    var actionsEnabled = false
        set(value) {
            field = value
            // Next and previous are always switched together.
            setUseNextAction(value)
            setUsePreviousAction(value)
        }
}
