/*
 * Applies a value entered in a settings dialog to its preference, with kind choosing how. Kind 0
 * takes a numeric string in MB, stores it as a long scaled by the fragment's bytesPerUnit and
 * updates the summary. Any other kind takes a list and stores it as one comma-joined string.
 */
package app.settings

import androidx.core.content.edit
import androidx.preference.Preference
import com.code.app.view.more.settings.SettingsActivity
import app.playback.HlsDownloadFunction
import com.code.app.util.DownloadItemFactory

class PreferenceValueCallback(val settings: SettingsActivity.SettingsFragment, val preference: Preference, val kind: Int) :
        (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val newValue = value as String?
                if (newValue != null) {
                    // Non-numeric text becomes -1 and so falls into the rejection branch, just
                    // like a negative number. For example, "abc" and "-5" both show a toast and
                    // save nothing. A null value does nothing at all.
                    val newLongValue = newValue.toLongOrNull() ?: -1L

                    if (newLongValue >= 0) {
                        val prefs = settings.preferenceManager.sharedPreferences
                        val pref = preference

                        if (prefs != null) {
                            prefs.edit {
                                // With a unit of 1024, an input of "20" stores 20480. The numeric
                                // dialog in SettingsPreferenceHandler divides by the same unit to
                                // show it again.
                                putLong(pref.key, newLongValue * settings.bytesPerUnit)
                            }
                        }

                        pref.summary = "$newLongValue MB"
                    } else {
                        val activity = settings.activity
                        if (activity != null) {
                            DownloadItemFactory.showToast(activity, 2131951871)
                        }
                    }
                }
            }

            else -> {
                // Each element passes through HlsDownloadFunction(8) as a String before joining.
                // This lets the list dialog read it back by splitting on commas.
                val list = value as List<*>
                val prefs = settings.preferenceManager.sharedPreferences

                if (prefs != null) {
                    prefs.edit {
                        putString(
                            preference.key,
                            list.joinToString(",") { HlsDownloadFunction(8)(it) as String }
                        )
                    }
                }
            }
        }
    }
}
