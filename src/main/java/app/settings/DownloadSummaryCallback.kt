/*
 * Handles the reply to a download summary request made when a toggle preference changes. If the
 * total and completed counts differ, it shows a dialog and leaves the toggle as it was. Otherwise
 * it stores the requested boolean under the preference key and updates the switch.
 */
package app.settings

import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.code.app.downloader.model.DownloadSummary
import com.code.app.view.more.settings.SettingsActivity
import app.playback.HlsDownloadFunction
import app.support.StorageUtils

class DownloadSummaryCallback(val settings: SettingsActivity.SettingsFragment, val preference: Preference, val enabled: Boolean) :
        (DownloadSummary) -> Unit {
    override fun invoke(it: DownloadSummary) {
        if (it.totalCount != it.completedCount) {
            val context = settings.context
            if (context != null) {
                StorageUtils.createDialog(context,

                    null,
                    HlsDownloadFunction(7))
            }
        } else {
            val prefs = settings.preferenceManager.sharedPreferences
            val pref = preference
            val flag = enabled

            if (prefs != null) {
                prefs.edit {
                    putBoolean(pref.key, flag)
                }
            }

            (if (pref is TwoStatePreference) pref else null)?.isChecked = flag
        }
    }
}
