/*
 * Drives MoreTabFragment by its toolbar actions and its adapter rows, then checks the intents
 * started, dialogs, toasts, preferences and billing answers that result. open starts the main
 * screen and takes its More tab. tap finds a row by its headline string id and calls the adapter's
 * click listener for that position. started and chosen read the next activity intent recorded by
 * the shadow application, and chosen also unwraps a chooser. Purchases added to the static
 * BillingService.owned set are cleared after each test so they do not carry over.
 */
package app.view.more

import android.content.Context
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import app.config.ContentSelectorCache
import app.billing.ProductIds
import billing.IabController
import com.code.app.R
import com.code.app.view.main.MainActivity
import com.code.app.view.main.MainScreen
import com.code.app.view.more.MenuItem
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.PrivacyFragment
import com.limurse.iap.BillingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import support.PreferenceNames

/** What the More tab's toolbar items and rows do when tapped. */
@RunWith(com.code.app.AppRunner::class)
class MoreMenuListenerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The store's web page for the app; the share text and the rate fallback are compared against
     * it.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.downloader.videodownloader.imagedownload.filedownloader"

    @After
    fun unpay() = BillingService.owned.clear()

    private fun open(): Pair<MainActivity, MoreTabFragment> {
        val activity = MainScreen.start().get()
        return activity to MainScreen.moreTab(activity)
    }

    private fun tap(more: MoreTabFragment, headline: Int) {
        // Throws if no row has that headline, which fails the test.
        val position = (0 until more.adapter.itemCount).first { (more.adapter.getItem(it) as MenuItem).headlineId == headline }
        // The click gets a fresh View, not the row's own view, so the listener may rely only on
        // the position.
        more.adapter.itemClickListener!!.onItemClick(View(more.requireContext()), position)
        MainScreen.waitFor("the tap", 1) { true }
    }

    /**
     * Each call takes the next recorded activity start off the list, so two taps need two calls.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Asserts that the app wrapped its intent in a chooser and returns the inner one; the !! fails
     * the test if it is missing.
     */
    private fun chosen(): Intent = started().also { assertEquals(Intent.ACTION_CHOOSER, it.action) }.getParcelableExtra(Intent.EXTRA_INTENT)!!

    /** The billing service of the Play Store answers on this device. */
    private fun storeInstalled() {
        // Registers a service under the vending package and gives it the billing bind action, so a
        // bind by that action resolves.
        val billing = ComponentName("com.android.vending", "Billing")
        shadowOf(app.packageManager).addServiceIfNotPresent(billing)
        shadowOf(app.packageManager).addIntentFilterForService(billing, IntentFilter("com.android.vending.billing.InAppBillingService.BIND"))
    }

    /**
     * Depth-first search for a TextView whose text matches exactly; returns null when no view in
     * the tree matches.
     */
    private fun findText(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }

    private fun clickText(root: View, text: String) {
        var v: View? = findText(root, text) ?: throw AssertionError("no \"$text\" shown")
        // The matching text may sit inside a container that holds the listener, so the loop climbs
        // parents until it finds one with a click listener.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        MainScreen.waitFor("the click", 1) { true }
    }

    @Test
    fun shareSendsTheShareText() {
        val (_, more) = open()
        // performIdentifierAction returns true only when something handled the action.
        assertTrue(more.binding.toolbar.menu.performIdentifierAction(R.id.actionShare, 0))
        val share = chosen()
        assertEquals("text/plain", share.type)
        // The referrer is percent-encoded, so its own "=" and "&" stay inside a single query
        // parameter of the store link.
        assertEquals(app.getString(R.string.share_text, "Internet Downloader", "$store&referrer=utm_source%3Dusers_social%26utm_medium%3Dshare"),
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun feedbackOpensMailWithDeviceInfo() {
        val (_, more) = open()
        tap(more, R.string.feedback)
        val mail = chosen()
        assertEquals("message/rfc822", mail.type)
        assertEquals(app.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The version code is the one the config in other tests is served with; only parts of the
        // text are checked, because the device model varies.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version Code: 2509250"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Device Model: "))
    }

    @Test
    fun rateOpensStorePageWithWebFallback() {
        val (_, more) = open()
        tap(more, R.string.moreApp6)
        // The store scheme is tried first and needs no resolving app while activity checks are
        // off.
        assertEquals("market://details?id=com.downloader.videodownloader.imagedownload.filedownloader", started().dataString)

        // No store app: the web page of the store.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        tap(more, R.string.moreApp6)
        // The market intent was already taken at the earlier check, so this is the fallback's
        // intent.
        assertEquals(store, started().dataString)
    }

    @Test
    fun privacyOpensConfigPageInWebView() {
        // The privacy URL comes from the served config, not from the app's resources.
        MainScreen.serveConfig("""{"versionCode":2509250,"privacy":"https://site.example/privacy"}""")
        val (activity, more) = open()
        tap(more, R.string.privacy_policy)
        MainScreen.waitFor("the privacy page", 1) { activity.supportFragmentManager.fragments.any { it is PrivacyFragment } }
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PrivacyFragment>().single()
        assertEquals("https://site.example/privacy", shadowOf(page.binding.e as WebView).lastLoadedUrl)
    }

    @Test
    fun removeAdsSheetBuysThroughTheStoreWhichAnswersUnpaidAndAdsStay() {
        val (activity, more) = open()
        storeInstalled()
        // What the store answers the app's billing controller.
        val service = activity.iabManager.get().connector!!.billingService
        val answers = ArrayList<Pair<String, Boolean>>()
        val controller = service.purchaseListener!!
        // Each answer is recorded and then passed to the original listener, so the app still
        // handles it.
        service.purchaseListener = { id, paid -> answers += id to paid; controller(id, paid) }
        tap(more, R.string.remove_ads)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val forever = sheet.findViewById<Button>(R.id.btnRemoveForever)!!
        // The one-time button shows the price formatted into its string.
        assertEquals(app.getString(R.string.prefs_content_one_time, "$2.99"), forever.text.toString())
        forever.performClick()
        MainScreen.waitFor("the store's answer", 1) { answers.isNotEmpty() }
        // Exactly one answer arrives, for ProductIds.SUB_YEARLY and unpaid.
        assertEquals(listOf(ProductIds.SUB_YEARLY to false), answers)
        // Unpaid: no error, nothing bought, the screen and its ads stay.
        assertFalse(sheet.isShowing)
        // No later dialog was shown after the unpaid answer, so the latest dialog is still the
        // sheet.
        assertSame(sheet, ShadowDialog.getLatestDialog())
        assertFalse(activity.isFinishing)
        assertTrue(more.menuManager.adsEligibility.shouldShowAds())
        assertFalse(activity.iabManager.get().isPurchased(ProductIds.SUB_YEARLY))
    }

    @Test
    fun restoreReportsWhatTheStoreHolds() {
        val (_, more) = open()
        tap(more, R.string.purchaseRestore)
        // Before any billing service is installed, a restore reports that there is nothing to
        // restore.
        assertEquals(app.getString(R.string.msg_nothing_to_restore), ShadowToast.getTextOfLatestToast())

        storeInstalled()
        // The owned set is cleared again by unpay after the test.
        BillingService.owned.add(IabController.REMOVE_ADS)
        tap(more, R.string.purchaseRestore)
        MainScreen.waitFor("the restore", 1) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.msg_purchase_restored) }
    }

    @Test
    fun nightModeStoresTheFlagAndRecreates() {
        val controller = MainScreen.start()
        val more = MainScreen.moreTab(controller.get())
        val key = app.getString(R.string.prefsKeyNightTheme)
        val prefs = app.getSharedPreferences(PreferenceNames.defaultName(app), Context.MODE_PRIVATE)
        // Comparing with the stored value keeps the test valid whichever flag an earlier run left
        // in the preferences.
        val before = prefs.getBoolean(key, false)
        val old = controller.get()
        more.binding.toolbar.menu.performIdentifierAction(R.id.actionNight, 0)
        // Recreation shows up as a new activity instance behind the same controller.
        MainScreen.waitFor("the new screen", 1) { controller.get() !== old }
        assertEquals(!before, prefs.getBoolean(key, false))
        assertNotSame(old, controller.get())
    }

    @Test
    fun versionRowShowsUpdateSheetsWhoseItemsOpenTheStore() {
        MainScreen.serveConfig("""{"versionCode":2509250,"appStoreUrl":"https://apps.example/app"}""")
        val (activity, more) = open()
        tap(more, R.string.checkForUpdate)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // The sheet is its own window, so its rows are searched from the dialog's decor view.
        clickText(sheet.window!!.decorView, activity.getString(R.string.update_website_title))
        assertEquals("https://apps.example/app", started().dataString)

        // With an update URL the rate row offers the critical update instead.
        MainScreen.serveConfig("""{"versionCode":2509250,"updateUrl":"https://apps.example/apk"}""")
        activity.appConfigManager.get().loadSelectors(true, null)
        // Waits until the reloaded config holds an update URL, because the rate row reads it from
        // ContentSelectorCache.
        MainScreen.waitFor("the config", 1) { ContentSelectorCache.config.updateUrl != null }
        tap(more, R.string.moreApp6)
        val critical = ShadowDialog.getLatestDialog()
        // A new dialog has to appear, not the update sheet shown earlier.
        assertNotSame(sheet, critical)
        assertTrue(critical.isShowing)
        assertTrue(findText(critical.window!!.decorView, activity.getString(R.string.update_critical_title)) != null)
    }
}
