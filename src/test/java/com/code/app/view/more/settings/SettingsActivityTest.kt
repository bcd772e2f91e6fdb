/*
 * Opens SettingsActivity under Robolectric and drives its SettingsFragment preferences by key, as
 * a click would. It then checks the stored value, the summary, started intents, toasts and
 * dialogs. Picker preferences are answered through receiveResult on the shadow activity, and
 * dialog preferences through their buttons and fields. Some handlers finish off the main thread,
 * so waitUntil idles the looper and polls, and savedConfig reads download_config.json to see what
 * the downloader config holds. The locale is restored after each test because the language test
 * changes it.
 */
package com.code.app.view.more.settings

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.RecyclerView
import com.code.app.AppRunner
import com.code.app.R
import com.code.app.MainApplication
import com.code.app.downloader.TestSite
import com.code.app.downloader.manager.ClientProvider
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.ExternalStorageDocuments
import com.code.app.view.main.MainScreen
import com.google.gson.Gson
import command.DownloadCommand
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** The settings screen as a person uses it: each preference's handler, from the click to what it stores. */
@RunWith(AppRunner::class)
class SettingsActivityTest {
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Captured when the test object is created, before any test changes the default locale.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Up to 200 rounds of idle plus a 25 ms sleep (about five seconds of wall time), then the test
     * fails with the description.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out waiting: $what")
    }

    /**
     * The idle after setup runs the work the activity posted while starting.
     */
    private fun open(): ActivityController<SettingsActivity> =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The fragment is placed in android.R.id.content, not in a layout container.
     */
    private fun fragment(activity: SettingsActivity) =
        activity.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsActivity.SettingsFragment

    /**
     * Looks the preference up by its key string; the !! fails the test if the key is absent.
     */
    private fun <T : Preference> pref(activity: SettingsActivity, keyRes: Int): T = fragment(activity).findPreference(app.getString(keyRes))!!

    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Returns null while the file does not exist, so a waitUntil can poll it without throwing.
     */
    private fun savedConfig(): DownloadConfig? = File(app.filesDir, "download_config.json").takeIf { it.exists() }
        ?.reader()?.use { Gson().fromJson(it, DownloadConfig::class.java) }

    @Test
    fun moreTabAndDownloadListToolbarOpenSettings() {
        val main = MainScreen.start().get()
        val list = main.supportFragmentManager.findFragmentByTag(app.getString(R.string.download))!!
        val more = MainScreen.moreTab(main)
        // nextStartedActivity removes the intent it returns, so each pass sees only the start
        // caused by its own menu item.
        for ((fragment, item) in listOf(list to R.id.settings_action, more to R.id.actionSettings)) {
            val toolbar = fragment.requireView().findViewById<Toolbar>(R.id.toolbar)!!
            toolbar.menu.performIdentifierAction(item, 0)
            assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun folderPreferenceGoesThroughTreePickerKeepsGrantAndFeedsTheDownloader() {
        // Installed first so the tree URIs built below resolve to real files under external
        // storage.
        ExternalStorageDocuments.install()
        val folder = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }
        val activity = open().get()
        val preference = pref<Preference>(activity, R.string.settings_key_download_folder)
        preference.performClick()
        // No grant yet: the app explains, and its button opens the system's tree picker.
        waitUntil("access dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The explanation's positive button launches the tree picker for a result.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)

        val tree = ExternalStorageDocuments.treeUri("Download")
        // The result carries read and write grant flags, which the app must persist.
        val result = Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result)
        val key = app.getString(R.string.settings_key_download_folder)
        // The preference stores the folder's absolute file path, not the tree URI.
        waitUntil("folder stored") { prefs.getString(key, null) == folder.absolutePath }
        assertEquals(folder.absolutePath, preference.summary)
        // The grant is persisted, so the app can still write there later.
        assertEquals(listOf(tree), app.contentResolver.persistedUriPermissions.map { it.uri })
        // The changed key re-applies the downloader config; the manager then saves into that folder.
        waitUntil("config applied") { ClientProvider.getDownloadManager(app).settings.downloadFolder == folder.absolutePath }
        assertEquals(folder.absolutePath, savedConfig()!!.downloadFolder)
        // A download then lands in that folder, written through the grant.
        TestSite().use { site ->
            site.files["clip.mp4"] = TestSite.bytes(5000)
            val path = File(folder, "clip.mp4").absolutePath
            (app as MainApplication).downloader.dispatchCommand(DownloadCommand.Fetch(site.url("clip.mp4"), path))
            TestSite.await("the download in the folder") {
                ClientProvider.getDownloadManager(app).downloads.any { it.downloadFile == path && it.status == DownloadStatus.COMPLETED }
            }
            // The finished file matches the served bytes exactly.
            assertArrayEquals(site.files["clip.mp4"], File(path).readBytes())
        }
    }

    @Test
    fun cancelledPickerKeepsTheOldFolderAndSaysSo() {
        val activity = open().get()
        pref<Preference>(activity, R.string.settings_key_download_folder).performClick()
        waitUntil("access dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // A cancelled picker returns no data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        waitUntil("refusal toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_no_folder_access) }
        // The folder key is never written, so the old value stays in force.
        assertFalse(prefs.contains(app.getString(R.string.settings_key_download_folder)))
    }

    @Test
    fun soundPreferenceOpensRingtonePickerAndStoresThePick() {
        val activity = open().get()
        val preference = pref<Preference>(activity, R.string.settings_key_download_notification_sound)
        preference.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val picked = Uri.parse("content://media/internal/audio/media/7")
        // The pick comes back in EXTRA_RINGTONE_PICKED_URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked))
        shadowOf(Looper.getMainLooper()).idle()
        // Stored as the URI's string form under the preference key.
        assertEquals(picked.toString(), prefs.getString(preference.key, null))
    }

    @Test
    fun sizeLimitTakesANumberAndRefusesText() {
        val preference = pref<Preference>(open().get(), R.string.text_download_min_size_key)
        // Opens the input dialog, types the text and confirms, then idles so the handler's result
        // is saved.
        fun enter(text: String) {
            preference.performClick()
            val dialog = latestDialog()
            findEdit(dialog).setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        enter("5")
        // The input is in megabytes: "5" becomes 5 × 1024 × 1024 = 5242880 bytes, shown as "5 MB".
        assertEquals(5L * 1024 * 1024, prefs.getLong(preference.key, -1))
        assertEquals("5 MB", preference.summary)
        // Text that is not a number shows a toast and keeps the stored 5 MB.
        enter("five")
        assertEquals(app.getString(R.string.error_invalid_number), ShadowToast.getTextOfLatestToast())
        assertEquals(5L * 1024 * 1024, prefs.getLong(preference.key, -1))
    }

    private fun findEdit(dialog: AlertDialog): EditText {
        // Depth-first search for the first EditText in the dialog's view tree.
        fun search(v: android.view.View): EditText? = when (v) {
            is EditText -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { search(v.getChildAt(it)) }
            else -> null
        }
        return search(dialog.window!!.decorView)!!
    }

    @Test
    fun entryListEditorAddsRefusesEmptyAndRemoves() {
        val activity = open().get()
        val preference = pref<Preference>(activity, R.string.pref_key_entry_list)
        preference.performClick()
        val dialog = latestDialog()
        val input = dialog.findViewById<EditText>(R.id.input_entry)!!
        val add = dialog.findViewById<ImageButton>(R.id.btn_add)!!
        // The URL is stored as its host, "example.com", and both entries end up in one
        // comma-joined string.
        input.setText("https://example.com/a")
        add.performClick()
        input.setText("b")
        add.performClick()
        assertEquals("b,example.com", prefs.getString(preference.key, null))

        // Whitespace-only input is refused with a toast, and the stored list is unchanged.
        input.setText("  ")
        add.performClick()
        assertEquals(app.getString(R.string.error_empty_input), ShadowToast.getTextOfLatestToast())
        assertEquals("b,example.com", prefs.getString(preference.key, null))

        val list = dialog.findViewById<RecyclerView>(R.id.list_entries)!!
        // Without this layout pass the list has no view holders to click.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // Row 0 holds "b", so removing it leaves "example.com".
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageButton>(R.id.btn_remove)!!.performClick()
        assertEquals("example.com", prefs.getString(preference.key, null))
    }

    @Test
    fun darkModeAndLanguageRecreateTheScreen() {
        val controller = open()
        val first = controller.get()
        // Toggling night mode recreates the activity, so controller.get returns a new instance
        // with night mode on.
        pref<TwoStatePreference>(first, R.string.prefsKeyNightTheme).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val second = controller.get()
        assertNotSame(first, second)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, second.delegate.localNightMode)

        val language = pref<ListPreference>(second, R.string.settings_key_language)
        // true means the listener accepted "de", which also recreates the screen.
        assertTrue(language.callChangeListener("de"))
        shadowOf(Looper.getMainLooper()).idle()
        val third = controller.get()
        assertNotSame(second, third)
        assertEquals("de", com.code.app.util.LocaleHelper.getLanguageTag(app))
        assertEquals(Locale.GERMAN.language, third.resources.configuration.locales[0].language)
    }

    @Test
    fun downloaderModeSwitchSavesOnlyWhileNoDownloadRuns() {
        val activity = open().get()
        // The switch that chooses the downloader mode; it starts unchecked.
        val switch = pref<TwoStatePreference>(activity, R.string.settings_key_download_parallel)
        switch.performClick()
        waitUntil("mode saved") { prefs.getBoolean(switch.key, false) }
        assertTrue(switch.isChecked)

        // A download that runs: the switch is refused with the app's dialog and keeps its value.
        val running = DownloadUpdate().apply { status = DownloadStatus.DOWNLOADING }
        val downloads = ClientProvider.getDownloadManager(app).downloads
        downloads.add(running)
        try {
            switch.performClick()
            waitUntil("refusal dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(app.getString(R.string.error_downloads_running),
                latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        } finally {
            // Removed in finally so the running entry cannot leak into later tests.
            downloads.remove(running)
        }
        // The refused switch keeps its checked state and its stored true.
        assertTrue(switch.isChecked)
        assertTrue(prefs.getBoolean(switch.key, false))
    }

    @Test
    fun downloadSwitchesReapplyTheDownloaderConfig() {
        val activity = open().get()
        // Each switch rewrites download_config.json, which the waits poll.
        pref<TwoStatePreference>(activity, R.string.settings_key_download_wifi_only).performClick()
        waitUntil("wifi-only applied") { savedConfig()?.isWifiOnly == true }
        pref<TwoStatePreference>(activity, R.string.settings_key_download_notification_vibrate).performClick()
        waitUntil("vibrate applied") { savedConfig()?.isVibrateEnabled == true }
        // The earlier wifi-only setting survives the later rewrite.
        assertTrue(savedConfig()!!.isWifiOnly)
    }

    @Test
    fun noticeSwitchExplainsWhenTurnedOn() {
        val activity = open().get()
        val notice = pref<TwoStatePreference>(activity, R.string.settings_key_download_notice)
        // Turning the notice on keeps the switch checked and shows an explaining dialog.
        notice.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notice.isChecked)
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
    }
}
