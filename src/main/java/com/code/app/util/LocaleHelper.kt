package com.code.app.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import app.prefs.PreferenceNames
import java.util.Locale

/** The app's language: a tag kept in the default preferences, applied to contexts and activities. */
object LocaleHelper {
    const val KEY_LANGUAGE = "prefs_key_language"

    @JvmStatic
    fun getLanguageTag(context: Context): String? =
        context.getSharedPreferences(PreferenceNames.defaultName(context), Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE, null)?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun setLanguageTag(context: Context, tag: String?) {
        context.getSharedPreferences(PreferenceNames.defaultName(context), Context.MODE_PRIVATE)
            .edit().putString(KEY_LANGUAGE, tag).apply()
    }

    /** A context whose configuration carries the chosen language (the same one when none is set). */
    @JvmStatic
    fun wrap(context: Context): Context {
        val tag = getLanguageTag(context) ?: return context
        val locale = Locale.forLanguageTag(tag)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /** Applies the chosen language to the activity's own resources. */
    @JvmStatic
    fun applyLocale(activity: Activity) = refresh(activity)

    /** Re-applies the chosen language to the application's resources. */
    @JvmStatic
    fun refresh(context: Context) {
        val tag = getLanguageTag(context) ?: return
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.forLanguageTag(tag))
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }
}
