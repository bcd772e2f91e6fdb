package com.code.app.view.download

import android.content.SharedPreferences
import com.code.app.R

/**
 * Stores the chosen thumbnail mode: mode 0 turns on the default-color key, every other mode the
 * gradient-color key. Either key being on is what the list's check reads.
 */
class PreferenceToggleHandler(private val preferences: SharedPreferences,
                              private val fragment: DownloadListFragment, private val mode: Int)
    : Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        when(mode) {
            0 -> {
                // apply() commits in memory at once and writes to disk asynchronously, so the
                // value is readable straight away.
                preferences.edit()
                    .putBoolean(fragment.getString(R.string.pref_key_default_color), true)
                    .putBoolean(fragment.getString(R.string.pref_key_gradient_color), false).apply()
            }

            else -> {
                preferences.edit()
                    .putBoolean(fragment.getString(R.string.pref_key_default_color), false)
                    .putBoolean(fragment.getString(R.string.pref_key_gradient_color), true).apply()
            }
        }
    }
}
