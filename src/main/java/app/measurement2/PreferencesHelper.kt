/*
 * Gives the context's default SharedPreferences through AndroidX PreferenceManager, the same store
 * AppPreferences.getPreferences returns.
 */
package app.measurement2

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/** The app's default shared preferences. */
object PreferencesHelper {
    @JvmStatic
    fun get(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
