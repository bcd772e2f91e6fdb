package session

import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

/** Connects a media session to the player (ExoPlayer's MediaSessionConnector), with its queue navigator. */
class SessionConnector(session: MediaSessionCompat) {
    val connector = MediaSessionConnector(session)

    var queueNavigator: MediaSessionConnector.QueueNavigator? = null
        set(value) {
            field = value
            connector.setQueueNavigator(value)
        }

    /** The receivers of the session's custom commands. */
    val commandReceivers = ArrayList<Any>()

    fun setPlayer(player: Player?) = connector.setPlayer(player)
}
