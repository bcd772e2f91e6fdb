/*
 * Persists the last location update time as a long in preferences, and returns a fixed negative
 * default when none is saved.
 */
package app.location

import app.bridge.PrefsStore
import app.locationapi.LocationStore

class LastLocationStore(
    private val _prefs: PrefsStore
) : LocationStore {

    override var lastLocationTime: Long
        get() = _prefs.getLong("OneSignal", "OS_LAST_LOCATION_TIME", -600000L)!!
        set(updateTime) = _prefs.saveLong("OneSignal", "OS_LAST_LOCATION_TIME", updateTime)
}
