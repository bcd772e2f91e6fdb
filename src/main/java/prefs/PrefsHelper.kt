package prefs

import android.content.Context
import app.prefs.PreferenceNames

/** The default preferences' name (app.prefs.PreferenceNames). */
object PrefsHelper {
    @JvmStatic
    fun getPrefsName(context: Context): String = PreferenceNames.defaultName(context)
}

/** The default preferences' name (app.prefs.PreferenceNames). */
object AppPrefs {
    @JvmStatic
    fun prefsName(context: Context): String = PreferenceNames.defaultName(context)
}
