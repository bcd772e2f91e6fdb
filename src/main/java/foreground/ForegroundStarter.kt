/*
 * Starts a service in the foreground, passing the media-playback service type where the platform
 * supports it.
 */
package foreground

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo
import android.os.Build

object ForegroundStarter {
    /** Starts the service in the foreground as a media-playback service. */
    @JvmStatic
    fun startForeground(service: Service, id: Int, notification: Notification) {
        // The overload that takes a service type exists from API 29; older devices use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            service.startForeground(id, notification)
        }
    }
}
