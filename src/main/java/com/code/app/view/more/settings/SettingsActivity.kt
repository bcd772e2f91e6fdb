/*
 * Hosts the preference screen and routes activity and permission results to the SAF file manager
 * handed over through onFileManagerCreated. SettingsFragment wires preferences to
 * SettingsPreferenceHandler by kind number, fills summaries from shared preferences, opens the
 * notification-sound picker and stores its pick, and keeps a change listener registered only while
 * resumed. Locale is applied in attachBaseContext and night mode before super.onCreate, so both
 * hold from the first inflation.
 */
package com.code.app.view.more.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.settings.PreferenceChangeListener
import app.settings.SettingsPreferenceHandler
import com.code.app.R
import com.code.app.downloader.DownloadClient
import com.code.app.safhelper.FileManager
import com.code.app.util.LocaleHelper
import com.code.app.util.ThemeHelper
import saf.FileManagerHost
import java.util.Locale

/** The settings screen; it forwards activity and permission results to the folder picker's file manager. */
class SettingsActivity : AppCompatActivity(), FileManagerHost {
    /**
     * Null until a file manager is handed over; until then every result goes straight to the
     * default handling.
     */
    private var fileManager: FileManager? = null

    /**
     * Wrapping the base context here makes the chosen language apply to the resources this
     * activity loads.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.wrap(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the first inflation already uses the chosen night mode.
        delegate.localNightMode = ThemeHelper.getNightMode(this)
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up finishes the activity, returning to the screen that started it.
        finish()
        return true
    }

    override fun onFileManagerCreated(fm: FileManager) {
        fileManager = fm
    }

    fun applyLocale(locale: Locale) {
        // Only the language tag is passed on, e.g. Locale.US gives en-US.
        LocaleHelper.setLanguageTag(this, locale.toLanguageTag())
    }

    @Deprecated("The folder picker reports through startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The file manager sees the result first; only when it does not return true does the base
        // class handle it, and a null manager counts as not handled.
        if (fileManager?.onActivityResult(this, requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Deprecated("The legacy storage permission reports here")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permission results reuse the file manager's onActivityResult with RESULT_OK and no data,
        // so it sees only the request code; the grant results are not passed on.
        if (fileManager?.onActivityResult(this, requestCode, Activity.RESULT_OK, null) != true) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        /** The size preference is shown in MB and stored in bytes. */
        val bytesPerUnit = 1024L * 1024L
        /**
         * One unit is 1,048,576 bytes, so the default is 104,857,600 bytes, shown as 100 MB.
         */
        val defaultValue = 100L * bytesPerUnit

        /**
         * Created on first access; onDestroy accesses it, so it exists by the time the fragment is
         * destroyed.
         */
        val downloader: DownloadClient by lazy { DownloadClient(requireContext().applicationContext) }
        /**
         * Registered in onResume and removed in onPause, so it hears changes only while the screen
         * is resumed.
         */
        private val changeListener = PreferenceChangeListener(this)

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings, rootKey)
            val prefs = preferenceManager.sharedPreferences
            // The kind number selects what the handler does; 7 is used both for a click handler
            // here and a change handler on another key below. The folder summary is the stored
            // path.
            onClick(R.string.settings_key_download_folder, 0)?.summary = prefs?.getString(getString(R.string.settings_key_download_folder), null)
            // Each sound summary is the ringtone title, or the silent label when the stored value
            // is empty.
            onClick(R.string.settings_key_download_notification_sound, 1)?.let { it.summary = soundTitle(prefs, it) }
            onClick(R.string.settings_key_download_notification_failed_sound, 2)?.let { it.summary = soundTitle(prefs, it) }
            onClick(R.string.pref_key_entry_list, 6)
            // The stored byte count shows in whole MB by integer division, e.g. 157286400 bytes
            // shows 150 MB and 1500000 shows 1 MB.
            onClick(R.string.text_download_min_size_key, 7)?.summary =
                "${(prefs?.getLong(getString(R.string.text_download_min_size_key), defaultValue) ?: defaultValue) / bytesPerUnit} MB"
            onChange(R.string.prefsKeyNightTheme, 3)
            // The summary is the display name of the stored tag, e.g. fr shows French under an
            // English locale; with no stored tag the summary from the XML stays.
            onChange(R.string.settings_key_language, 4)?.let { pref ->
                prefs?.getString(pref.key, null)?.let { pref.summary = Locale.forLanguageTag(it).displayName }
            }
            onChange(R.string.settings_key_download_parallel, 5)
            onChange(R.string.settings_key_download_notice, 7)
        }

        /**
         * Returns null when the key is not in the inflated XML, so callers use safe calls and skip
         * that preference.
         */
        private fun onClick(keyRes: Int, kind: Int): Preference? =
            findPreference<Preference>(getString(keyRes))?.apply { onPreferenceClickListener = SettingsPreferenceHandler(this@SettingsFragment, kind) }

        private fun onChange(keyRes: Int, kind: Int): Preference? =
            findPreference<Preference>(getString(keyRes))?.apply { onPreferenceChangeListener = SettingsPreferenceHandler(this@SettingsFragment, kind) }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(changeListener)
        }

        override fun onPause() {
            // Removed before super.onPause, the reverse of the order in onResume.
            preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(changeListener)
            super.onPause()
        }

        override fun onDestroy() {
            downloader.release()
            super.onDestroy()
        }

        /** Opens the notification-sound picker for [preference]; the result is stored under its key. */
        fun requestPick(preference: Preference, requestCode: Int): Boolean {
            // The current pick, so the picker opens with it selected; an empty (silent) or missing
            // value passes no existing URI.
            val current = preferenceManager.sharedPreferences?.getString(preference.key, null)
            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, preference.title)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current?.takeIf { it.isNotEmpty() }?.let(Uri::parse))
            // The request code comes from the caller; onActivityResult recognises only 1234 and
            // 1235.
            startActivityForResult(intent, requestCode)
            return true
        }

        @Deprecated("The sound picker reports through startActivityForResult")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Codes 1234 and 1235 map to the two sound keys; any other code goes to the base
            // class.
            val keyRes = when (requestCode) {
                1234 -> R.string.settings_key_download_notification_sound
                1235 -> R.string.settings_key_download_notification_failed_sound
                else -> return super.onActivityResult(requestCode, resultCode, data)
            }
            // A cancelled pick or missing data keeps the previous value.
            if (resultCode != Activity.RESULT_OK || data == null) return
            val preference = findPreference<Preference>(getString(keyRes)) ?: return
            @Suppress("DEPRECATION")
            val uri = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            val prefs = preferenceManager.sharedPreferences ?: return
            // Choosing silent gives a null URI, stored as an empty string, which soundTitle shows
            // as the silent label.
            prefs.edit().putString(preference.key, uri?.toString() ?: "").apply()
            preference.summary = soundTitle(prefs, preference)
        }

        private fun soundTitle(prefs: SharedPreferences?, preference: Preference): CharSequence? {
            // No stored value gives no summary.
            val value = prefs?.getString(preference.key, null) ?: return null
            if (value.isEmpty()) return getString(R.string.settings_sound_silent)
            // A URI the ringtone manager cannot resolve yields null, which clears the summary.
            return RingtoneManager.getRingtone(requireContext(), Uri.parse(value))?.getTitle(requireContext())
        }
    }
}
