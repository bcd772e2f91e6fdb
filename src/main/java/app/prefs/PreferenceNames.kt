package app.prefs

import android.content.Context

/** The name of the app's default shared preferences. */
object PreferenceNames {
    @JvmStatic
    fun defaultName(context: Context): String = context.packageName + "_preferences"

    @JvmStatic
    fun defaultSharedPreferencesName(context: Context): String = defaultName(context)
}
