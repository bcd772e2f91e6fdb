/*
 * Connects a PlayerNotificationManager to the audio service and the playback manager. The listener
 * stores each posted notification and its id in AudioPlayerService's static fields. It then either
 * starts the service in the foreground, for an ongoing notification, or asks a running instance to
 * do its foreground work. A cancel clears the stored notification and stops the service. The
 * adapter fills the notification's title, tap action and large icon from the manager's playlist
 * and artwork resource.
 */
package app.playback

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.code.app.mediaplayer.AudioPlayerService
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * The notification's listener: a posted notification becomes the audio service's foreground
 * notification (starting the service), a cancelled one stops the service.
 */
class PlayerNotificationListener(private val manager: PlaybackManager) : PlayerNotificationManager.NotificationListener {
    /**
     * The kind argument is ignored, and this constructor only delegates to the primary one.
     */
    constructor(manager: PlaybackManager, kind: Int) : this(manager)

    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
        // The id and notification are stored first, so they are already set when the start intent
        // is sent or the running instance is called.
        AudioPlayerService.notificationId = notificationId
        AudioPlayerService.notification = notification
        manager.mediaSessionConnector?.isNotificationStarted = true
        val context = manager.context
        if (ongoing) {
            ContextCompat.startForegroundService(context, Intent(context, AudioPlayerService::class.java))
        } else {
            // For a notification that is not ongoing, nothing starts when no service instance
            // exists.
            AudioPlayerService.instance?.startForegroundWork()
        }
    }

    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        AudioPlayerService.notification = null
        AudioPlayerService.instance?.stopSelf()
    }
}

/** What the notification shows: the current item's title, the app's icon, the app on a tap. */
class DescriptionAdapter(private val manager: PlaybackManager) : PlayerNotificationManager.MediaDescriptionAdapter {
    constructor(manager: PlaybackManager, kind: Int) : this(manager)

    /**
     * getOrNull gives null for an index past the end or for -1, and a missing item or a null title
     * both end in an empty title.
     */
    override fun getCurrentContentTitle(player: Player): CharSequence =
        manager.playlist.getOrNull(player.currentMediaItemIndex)?.title ?: ""

    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        val context: Context = manager.context
        // When the package has no launch intent, the notification gets no content intent.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse and update the same
        // PendingIntent, and FLAG_IMMUTABLE keeps its intent from being changed by others.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun getCurrentContentText(player: Player): CharSequence? = null

    /**
     * The icon is returned directly from the current artwork resource, and the callback is never
     * used.
     */
    override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? =
        manager.convertBitmapResourceToBitmap(manager.currentArtResId)
}
