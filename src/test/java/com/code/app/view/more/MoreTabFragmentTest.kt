/*
 * Checks the toolbar menu and the rows that MoreTabFragment builds, identifying each row by its
 * headlineId string resource. There are three setups: the defaults, a served config with version,
 * site, social links and an apps list, and a billing state that owns REMOVE_ADS. The config and
 * billing cases trigger a row rebuild through DispatchRunnable and then wait for the adapter to
 * reach the expected rows. BillingService.owned is shared across tests, so the @After clears it.
 */
package com.code.app.view.more

import app.runner.DispatchRunnable
import billing.IabController
import com.code.app.R
import com.code.app.view.main.MainScreen
import com.limurse.iap.BillingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith

/** The drawer's More tab builds its toolbar menu and its rows from the config and the billing state. */
@RunWith(com.code.app.AppRunner::class)
class MoreTabFragmentTest {
    /**
     * Casts every adapter item to MenuItem and keeps only its headlineId, so the asserts compare
     * string resource ids in order.
     */
    private fun rows(more: MoreTabFragment) = (0 until more.adapter.itemCount).map { (more.adapter.getItem(it) as MenuItem).headlineId }

    @After
    fun unpay() = BillingService.owned.clear()

    @Test
    fun menuAndRowsFollowTheConfig() {
        val more = MainScreen.moreTab(MainScreen.start().get())
        val menu = more.binding.toolbar.menu
        // Each of these four actions must be present in the toolbar menu.
        listOf(R.id.action_premium, R.id.actionNight, R.id.actionShare, R.id.actionSettings).forEach { assertNotNull(menu.findItem(it)) }
        // The default config gives these seven rows in this order.
        assertEquals(
            listOf(R.string.checkForUpdate, R.string.moreApp6, R.string.remove_ads, R.string.feedback,
                R.string.purchaseRestore, R.string.privacy_policy, R.string.terms_of_use),
            rows(more)
        )
    }

    @Test
    fun newerVersionSitesAndAppsAddRows() {
        MainScreen.serveConfig(
            """{"versionCode":2509260,"versionName":"26.0.1","showRating":false,"rwdBis":"gems","rewardedAdSources":["admob"],"site":"https://site.example",
               "facebookUrl":"https://fb.example/p","twitterUrl":"https://tw.example/p","appListTitle":"Our apps",
               "apps":[{"name":"X","link":"https://store.example/x"}]}"""
        )
        val more = MainScreen.moreTab(MainScreen.start().get())
        // The refresh the fragment posts (DispatchRunnable kind 14) rebuilds the rows.
        DispatchRunnable(more, 14).run()
        // Eleven rows: the base seven, where downloadList takes moreApp6's place, plus website,
        // Facebook, Twitter and the custom apps row, one for each URL or list in the config.
        MainScreen.waitFor("the rows") { more.adapter.itemCount == 11 }
        assertEquals(
            listOf(R.string.checkForUpdate, R.string.downloadList, R.string.remove_ads, R.string.feedback, R.string.purchaseRestore,
                R.string.privacy_policy, R.string.terms_of_use, R.string.website, R.string.facebookPage,
                R.string.twitterPage, R.string.more_apps_custom),
            rows(more)
        )
        val version = more.adapter.getItem(0) as MenuItem
        // The version row's note ends with the served versionName.
        assertEquals(true, version.note?.endsWith("26.0.1"))
        // The apps row takes its title from appListTitle.
        assertEquals("Our apps", (more.adapter.getItem(10) as MenuItem).title)

        // Tapping an app of the apps row opens its store link.
        val activity = more.requireActivity()
        val list = more.binding.e as androidx.recyclerview.widget.RecyclerView
        // Scrolling brings the last row into view so its MoreAppView is bound.
        list.scrollToPosition(10)
        MainScreen.waitFor("the apps row") { findApps(list)?.adapter?.itemCount == 1 }
        val apps = findApps(list)!!
        // Without a measure and layout pass the inner list creates no view holders to click.
        apps.measure(0, 0); apps.layout(0, 0, 1080, 400)
        apps.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, opened.action)
        assertEquals("https://store.example/x", opened.dataString)
    }

    /**
     * Descends to the first MoreAppView and returns its inner list_entries list, or null if there
     * is none.
     */
    private fun findApps(view: android.view.View): androidx.recyclerview.widget.RecyclerView? = when {
        view is com.code.app.view.more.apps.MoreAppView -> view.findViewById(R.id.list_entries)
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findApps(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun paidAccountHasNoRemoveAdsRow() {
        BillingService.owned.add(IabController.REMOVE_ADS)
        val more = MainScreen.moreTab(MainScreen.start().get())
        // The billing state arrives asynchronously, so the test waits until ads are no longer
        // eligible before rebuilding the rows.
        MainScreen.waitFor("billing") { !more.menuManager.adsEligibility.shouldShowAds() }
        DispatchRunnable(more, 14).run()
        MainScreen.waitFor("the rows") { !rows(more).contains(R.string.remove_ads) }
        // With remove_ads gone, moreApp is the last row.
        assertEquals(R.string.moreApp, rows(more).last())
        assertFalse(rows(more).contains(R.string.remove_ads))
    }
}
