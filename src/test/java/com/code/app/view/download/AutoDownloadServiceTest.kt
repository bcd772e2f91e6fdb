/*
 * Copies links to the clipboard under Robolectric and checks how AutoDownloadService,
 * MainActivity's download list and the settings screen respond. When a test needs the service, it
 * builds the service from the intent that setting up MainActivity queued, so the start really
 * comes from the app. Results are read from the shadow application's queues of started services
 * and activities, from the list's URL field and from the shared static DownloadFragment.isShowing.
 * That flag outlives each test's app, so it is cleared after every test, and again at the start of
 * the tests that assert it stays false.
 */
package com.code.app.view.download

import android.app.AlarmManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import com.code.app.AppRunner
import com.code.app.R
import com.code.app.view.main.MainActivity
import com.code.app.view.more.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Auto-download of copied links: the clipboard service, and the list's clipboard check on resume. */
@RunWith(AppRunner::class)
class AutoDownloadServiceTest {
    /**
     * The getters run on each access, so every read uses the application Robolectric set up for
     * the current test rather than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * The copied text in every test; the assertions compare the list's field with it character for
     * character.
     */
    private val link = "http://127.0.0.1:1/clip.mp4"

    @After
    fun close() {
        // The flag is static, so a dialog left open by one test would otherwise leave it true for
        // the next.
        DownloadFragment.isShowing = false
    }

    @Test
    fun copiedLinkBringsTheAppForwardAndTheServiceRestartsAfterDestroy() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Setting up the main activity must already have started the clipboard service; its queued
        // intent is then used to build and start the service.
        val started = shadowOf(app).nextStartedService
        assertEquals(AutoDownloadService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(AutoDownloadService::class.java, started).create().startCommand(0, 1)
        // Drops the activities that setup started, so the reads below see only what a clipboard
        // change started.
        shadowOf(app).clearNextStartedActivities()

        // A clip with no link in it must start nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "just some words"))
        assertNull(shadowOf(app).nextStartedActivity)
        // Here the link is embedded in other words, so the test expects the service to find a link
        // inside the text, not only a clip that is wholly a link.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "look: $link"))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running MainActivity forward instead of stacking
        // a new copy on top of it.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)

        // Once destroyed, the service must clear its static instance and leave an alarm whose
        // PendingIntent targets the service, so it can be started again.
        service.destroy()
        assertNull(AutoDownloadService.instance)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        assertNotNull(alarm)
        assertEquals(AutoDownloadService::class.java.name, shadowOf(alarm!!.operation).savedIntent.component!!.className)
    }

    @Test
    fun resumedListPutsTheCopiedLinkIntoTheFieldAndOpensTheDialog() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Lets the list's startup posts run first, so it is the pause and resume below, not the
        // first start, that reads the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        clipboard.setPrimaryClip(ClipData.newPlainText("", link))
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The list fragment is found by a tag equal to the text of the download string.
        val list = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) as DownloadListFragment
        assertEquals(link, (list.binding.urlInput as EditText).text.toString())
        assertTrue(DownloadFragment.isShowing)
    }

    @Test
    fun theTwoCopiedLinkSwitchesInSettingsStopWhatTheyGuard() {
        DownloadFragment.isShowing = false // a dialog of an earlier test's app is gone with that app
        // Both switches are on at first; a tap on each turns it off.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = settings.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsActivity.SettingsFragment
        // Each switch must start checked; one click turns it off. Reading it back with a default
        // of true proves that false was stored, not merely absent.
        for (key in listOf(R.string.settings_key_auto_open_copied, R.string.settings_key_clipboard_prompt)) {
            val switch = screen.findPreference<TwoStatePreference>(app.getString(key))!!
            assertTrue(switch.isChecked)
            switch.performClick()
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(switch.key, true))
        }
        settings.finish()

        // A copied link no longer brings the app forward, and the resumed list only fills the field.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The service is built from the intent this new main activity queued; its clip listener is
        // what would have brought the app forward.
        val service = Robolectric.buildService(AutoDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shadowOf(app).clearNextStartedActivities()
        clipboard.setPrimaryClip(ClipData.newPlainText("", link))
        assertNull(shadowOf(app).nextStartedActivity)
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = controller.get().supportFragmentManager.findFragmentByTag(app.getString(R.string.download)) as DownloadListFragment
        assertEquals(link, (list.binding.urlInput as EditText).text.toString())
        // With the prompt switch off, the field is filled but no dialog is shown.
        assertFalse(DownloadFragment.isShowing)
        service.destroy()
    }

    @Test
    fun aCancelledLinkIsNotOfferedAgainAndItsToastShowsOnce() {
        DownloadFragment.isShowing = false // a dialog of an earlier test's app is gone with that app
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) as DownloadListFragment
        // commit writes synchronously, so the resume below already finds this link recorded as the
        // one last cancelled.
        list.preferences.get().edit().putString("last_cancelled_copied_url", link).commit()
        clipboard.setPrimaryClip(ClipData.newPlainText("", link))
        // The toast count is taken before the two resumes; across both, exactly one more toast is
        // expected and no dialog.
        val toasts = ShadowToast.shownToastCount()
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(DownloadFragment.isShowing)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }
}
