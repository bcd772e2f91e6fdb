/*
 * Checks which branch MainActivity's startup takes. Depending on what MainScreen starts it with (a
 * shared-text intent, a served remote config or the plain launch intent), the expected result is
 * the link dialog filled with the extracted URL, the promotion dialog on the second launch, or the
 * forced-update dialog. handleIncomingIntent is also called directly: its Boolean result and the
 * link field show how each intent kind is handled. The promotion state lives in the app's prefs
 * file (launch count, last promotion id, whether it was answered), so the test reads it between
 * launches. findText and findPager search a dialog's view tree without relying on layout ids.
 */
package com.code.app.view.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.code.app.R
import com.code.app.easybanner.view.BannerViewPager
import com.code.app.view.download.DownloadFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.PrefsHelper

/** The start's branches: links handed over by other apps, and the promotion on later launches. */
@RunWith(com.code.app.AppRunner::class)
class MainActivityTest {
    /**
     * Never fetched; the tests only compare it with the text that lands in the link field.
     */
    private val link = "http://127.0.0.1:9/clip.mp4"

    /**
     * The !! casts make the test fail at once if the download dialog or its input view is absent.
     */
    private fun linkField(activity: MainActivity) = activity.downloadFragment!!.inputView!!.etDownloadURL.text.toString()

    @Test
    fun sharedLinksGoIntoTheLinkDialog() {
        // A SEND from another app starts the app with the link in its text.
        val activity = MainScreen.start(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look: $link !")).get()
        // Only the URL is cut out of the surrounding words "look: ... !".
        assertTrue(DownloadFragment.isShowing)
        assertEquals(link, linkField(activity))

        // aid://...?url= links, and actions the app knows but leaves alone.
        assertFalse(activity.handleIncomingIntent(Intent(Intent.ACTION_VIEW, Uri.parse("aid://open?url=" + Uri.encode("$link?2")))))
        assertEquals("$link?2", linkField(activity))
        assertTrue(activity.handleIncomingIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "$link?3")))
        assertEquals("$link?3", linkField(activity))
        // "read_now" is taken (true) even though it carries no link.
        assertTrue(activity.handleIncomingIntent(Intent("read_now")))
        // A SEND whose text holds no URL is refused and leaves the field unchanged.
        assertFalse(activity.handleIncomingIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "no link")))
    }

    @Test
    fun laterLaunchShowsPromotionOnceAndItsButtonOpensLink() {
        // Must run before start so the launches read this config, which holds promotion p1 with
        // one banner.
        MainScreen.serveConfig(
            """{"versionCode":2509250,"versionName":"25.9.25","promotion":{"id":"p1","title":"New app","message":"Try it",
               "cta":"Open","btnNeg":"Later","link":"https://promo.example/app","banners":["http://127.0.0.1:9/b.png"]}}"""
        )
        val app = RuntimeEnvironment.getApplication()
        // The same prefs file the app writes its launch and promotion keys into, named by
        // PrefsHelper.getPrefsName.
        val prefs = app.getSharedPreferences(PrefsHelper.getPrefsName(app), Context.MODE_PRIVATE)

        // First launch: counted, no promotion.
        val first = MainScreen.start().get()
        // Each wait step moves the clock 5 seconds so delayed startup work runs. A count of 1
        // means the first launch was recorded, and no dialog may exist yet.
        MainScreen.waitFor("the first launch to settle", 5) { prefs.getInt("KEY_LAUNCH_COUNT", 0) == 1 }
        assertNull(ShadowDialog.getLatestDialog())
        first.finish()

        // Second launch: the promotion dialog, with its banner pager.
        MainScreen.start()
        MainScreen.waitFor("the promotion") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, prefs.getInt("KEY_LAUNCH_COUNT", 0))
        assertTrue(findPager(dialog.window!!.decorView))
        // The id is stored as soon as the dialog shows, before any button is pressed.
        assertEquals("p1", prefs.getString("LAST_PROMOTION_PREF_KEY", null))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MainScreen.waitFor("the link", 1) { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://promo.example/app", opened.dataString)
        // Pressing the call-to-action also marks the promotion as answered, which is what
        // suppresses it later.
        assertTrue(prefs.getBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", false))

        // Once answered, a third launch the same day shows it no more.
        ShadowDialog.reset()
        MainScreen.start()
        MainScreen.waitFor("the third launch to settle", 5) { prefs.getInt("KEY_LAUNCH_COUNT", 0) == 3 }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun forcedUpdateShowsTheUpdateDialogWhoseButtonOpensTheStore() {
        MainScreen.serveConfig("""{"versionCode":2509260,"forceUpdate":true,"forceUpdateVersion":2509260,"forceUpdateCancellable":false}""")
        val activity = MainScreen.start().get()
        MainScreen.waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = activity.getString(R.string.dialog_title_update_available)
        // Only the start of the message is checked: the update title followed by a blank line.
        assertTrue(findText(dialog.window!!.decorView) { it.startsWith(message + "\n\n") })
        // The update action sits on the negative button, labelled dialog_btn_update.
        val update = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.dialog_btn_update), update.text.toString())

        update.performClick()
        MainScreen.waitFor("the store page", 1) { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=com.downloader.videodownloader.imagedownload.filedownloader", opened.dataString)
        // The click both opens the store and dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    /**
     * Depth-first search; it returns true at the first TextView whose text passes the test.
     */
    private fun findText(view: android.view.View, test: (String) -> Boolean): Boolean = (view is android.widget.TextView && test(view.text.toString())) ||
        (view is android.view.ViewGroup && (0 until view.childCount).any { findText(view.getChildAt(it), test) })

    /**
     * Same depth-first walk, looking for a BannerViewPager anywhere in the tree.
     */
    private fun findPager(view: android.view.View): Boolean =
        view is BannerViewPager || (view is android.view.ViewGroup && (0 until view.childCount).any { findPager(view.getChildAt(it)) })
}
