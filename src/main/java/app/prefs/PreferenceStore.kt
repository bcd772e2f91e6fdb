/*
 * Opens the app's default shared preferences in private mode, under PreferenceNames' default name.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's default preferences. */
object PreferenceStore {
    /**
     * Java callers can use this as a static method.
     */
    @JvmStatic
    fun getSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PreferenceNames.defaultName(context), Context.MODE_PRIVATE)
}
