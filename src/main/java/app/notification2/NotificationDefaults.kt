/*
 * Forwards a notification, an index defaulting to zero and a parcelable creator to the item's own
 * processNotification, returning its result unchanged.
 */
package app.notification2

import app.intent.ParcelableCreator
import app.notification.NotificationData

object NotificationDefaults {
    fun processNotification(
        item: DownloadItem,
        notification: NotificationData,
        i: Int = 0,
        creator: ParcelableCreator,
    ): Any? {
        return item.processNotification(notification, i, creator)
    }
}
