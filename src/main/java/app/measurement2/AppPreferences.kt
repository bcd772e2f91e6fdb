/*
 * Returns the context's default SharedPreferences from AndroidX PreferenceManager, the same store
 * that PreferencesHelper.get hands out.
 */
package app.measurement2

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/** The app's default shared preferences. */
object AppPreferences {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
