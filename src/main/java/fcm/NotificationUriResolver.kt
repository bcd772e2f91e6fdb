/*
 * Decides what tapping a push notification should open, from two launch settings and the payload's
 * "custom" JSON. uri yields a trimmed link from that JSON's "u" field only when opening an
 * activity is enabled and launch URLs are not suppressed. shouldOpenApp is true when opening is
 * enabled but no link resulted. Both getters reread the settings on every access.
 */
package fcm

import android.content.Context
import android.net.Uri
import org.json.JSONObject

internal class NotificationUriResolver(
    private val context: Context,
    private val fcmPayload: JSONObject
) {
    val shouldOpenApp: Boolean
        get() {
            val activityOpen = AppLaunchSettings.getShouldOpenActivity(context)
            return activityOpen && this.uri == null
        }
    val uri: Uri?
        get() {
            val activityOpen = AppLaunchSettings.getShouldOpenActivity(context)
            if (!activityOpen) {
                return null
            }
            val suppressUrl = AppLaunchSettings.getSuppressLaunchURL(context)
            if (suppressUrl) {
                return null
            }
            val customJson = JSONObject(fcmPayload.optString("custom"))
            if (customJson.has("u")) {
                val url = customJson.optString("u")
                if (!url.isEmpty()) {
                    return Uri.parse(url.trim { it <= ' ' })
                }
            }
            return null
        }
}
