package receivers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import handlers.ActionHandler

/** The notification's custom actions: none besides the player's own, any other action goes to the handler. */
class NotificationActionReceiver(val handler: ActionHandler) : PlayerNotificationManager.CustomActionReceiver {
    override fun createCustomActions(context: Context, instanceId: Int): Map<String, NotificationCompat.Action> = emptyMap()

    override fun getCustomActions(player: Player): List<String> = emptyList()

    override fun onCustomAction(player: Player, action: String, intent: Intent) = handler.onAction(action)
}
