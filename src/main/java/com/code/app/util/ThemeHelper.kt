/*
 * Reads the night-theme choice from the default preferences and turns it into an AppCompatDelegate
 * mode. The system night-mode check stands apart, and getNightMode does not consult it.
 */
package com.code.app.util

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import app.prefs.PreferenceNames
import com.code.app.R

/** Day/night theme chosen in the More tab (pref prefsKeyNightTheme). */
object ThemeHelper {

    /**
     * An unset preference reads as false, so the day theme is the default.
     */
    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        context.getSharedPreferences(PreferenceNames.defaultName(context), Context.MODE_PRIVATE)
            .getBoolean(context.getString(R.string.prefsKeyNightTheme), false)

    /** Whether the system itself is in night mode. */
    @JvmStatic
    fun isSystemNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun getThemeResId(context: Context): Int = R.style.AppTheme

    /**
     * Returns only yes or no, never a follow-system mode.
     */
    @JvmStatic
    fun getNightMode(context: Context): Int =
        if (isNightMode(context)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
}
