package app.service

import app.util2.Helpers

/** The audio service after a player change: it leaves the foreground (removing its notification when forced). */
object PlayerServiceHelper {
    @JvmStatic
    fun refresh(force: Boolean) = Helpers.stopForegroundService(force)
}
