package notification

/** The playback notification's base (= app.notification.NotificationController). */
typealias MediaNotificationManager = app.notification.NotificationController

/** The download list's name for the same notification. */
typealias PlayerNotifier = app.notification.NotificationController
