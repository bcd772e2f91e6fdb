/*
 * Watches shared preference changes and rebuilds the downloader configuration when one of a fixed
 * set of keys changes. It runs a ConfigFileTask on download_config.json in the activity's files
 * directory. That task's callback is a DownloadConfigUpdater built from the resources, the changed
 * preferences, the application context and the fragment's downloader.
 */
package app.settings

import android.content.SharedPreferences
import com.code.app.view.more.settings.SettingsActivity
import com.code.app.downloader.manager.DownloadConfigUpdater
import java.io.File
import tasks.ConfigFileTask

class PreferenceChangeListener(val fragment: SettingsActivity.SettingsFragment) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Changes that arrive while the fragment is detached are ignored, because requireActivity
        // below would throw.
        if (this.fragment.activity == null) {
            return
        }
        val context = this.fragment.requireActivity()
        val resources = context.resources
        // Any key outside these thirteen resource strings, including a null key, starts no task.
        if (key == resources.getString(2131952304) ||
            key == resources.getString(2131952311) ||
            key == resources.getString(2131952309) ||
            key == resources.getString(2131952312) ||
            key == resources.getString(2131952306) ||
            key == resources.getString(2131952313) ||
            key == resources.getString(2131952324) ||
            key == resources.getString(2131952307) ||
            key == resources.getString(2131952308) ||
            key == resources.getString(2131952319) ||
            key == resources.getString(2131952317) ||
            key == resources.getString(2131952321) ||
            key == resources.getString(2131952322)
        ) {
            val downloader = this.fragment.downloader
            // The !! throws a NullPointerException before any task starts if the listener is
            // called with null preferences.
            val preferences = prefs!!
            val applicationContext = context.applicationContext
            val configFile = File(context.filesDir, "download_config.json")
            val updateDownloaderTask = DownloadConfigUpdater(context.resources, preferences, applicationContext, downloader)
            val findOptimalConfig = ConfigFileTask()
            findOptimalConfig.callback = updateDownloaderTask
            findOptimalConfig.execute(configFile)
        }
    }
}
