/*
 * Makes app.playback.PlayerNotificationListener usable under this package's name.
 */
package callbacks

typealias PlayerNotificationListener = app.playback.PlayerNotificationListener
