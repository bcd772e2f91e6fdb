package com.code.app.view.download

import android.content.SharedPreferences
import com.code.app.R

/**
 * Writes the service-state preference: mode 0 stores true and every other mode stores false.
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
                    .putBoolean(fragment.getString(R.string.prefs_service_state), true).apply()
            }

            else -> {
                preferences.edit()
                    .putBoolean(fragment.getString(R.string.prefs_service_state), false).apply()
            }
        }
    }
}
