/*
 * Subclasses MediaNotificationManager, passing all six constructor arguments through unchanged,
 * and overrides createNotification only to call the parent's version with the same arguments and
 * return its result, so notifications come out as the base class builds them.
 */
package app.playback

import android.content.Context
import android.graphics.Bitmap
import com.google.android.exoplayer2.Player
import compat.NotificationBuilder
import app.holder.PayloadHolder
import app.intent2.IntentHelper
import notification.MediaNotificationManager
import com.google.android.exoplayer2.ui.PlayerNotificationManager

class NotificationHelper(
    context: Context,
    channelId: String,
    payloads: PlayerNotificationManager.NotificationListener?,
    taskHandler: PlayerNotificationManager.MediaDescriptionAdapter,
    taskHelper: PlayerNotificationManager.CustomActionReceiver?,
    notificationId: Int
) : MediaNotificationManager(context, channelId, payloads, taskHandler, taskHelper, notificationId) {

    override fun createNotification(
        player: Player,
        builder: NotificationBuilder?,
        ongoing: Boolean,
        iconBitmap: Bitmap?
    ): NotificationBuilder? {
        // A null builder from the parent is returned as is, and no changes are made to a non-null
        // one.
        val currentNotification = super.createNotification(player, builder, ongoing, iconBitmap)
        return currentNotification
    }
}
