/*
 * Robolectric tests that drive the application's ad manager through a real MainActivity under
 * AppRunner. Each test gets its activity and manager from start, then adds FakeAdSource objects to
 * a surface's cache and reads back where they were shown (shownIn, shows) or how often they loaded
 * (loads). Purchases and the download screen's flag are static state shared across tests, so reset
 * clears them after each one. The tests cover five cases: a network that fills nothing, an owned
 * remove-ads purchase, feed-ad rows in the download list, the resume ad's hold-back rules, and the
 * rewarded source type.
 */
package com.quatera.lib

import ads.admob.AdMobProvider
import ads.admob.AdmobAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import adview.NativeAdContainer
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.list.ListViewHolder
import billing.IabController
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.util.DownloadItemFactory
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainScreen
import com.code.app.AppRunner
import com.code.app.MainApplication
import com.code.app.R
import com.code.app.view.download.DownloadFragment
import com.code.app.view.main.MainActivity
import com.limurse.iap.BillingService
import consent.ConsentInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The ad surfaces over the stand-in networks, the purchase check, and the resume ad's hold-back. */
@RunWith(AppRunner::class)
class AdManagerTest {
    /**
     * The same one-name list is passed for each of the seven consent arguments below.
     */
    private val admob = listOf("admob")

    @After
    fun reset() {
        // Both values are static and outlive a test, so a purchase left in owned would turn ads
        // off in the next test.
        BillingService.owned.clear()
        DownloadFragment.isShowing = false
    }

    private fun start(): Pair<MainActivity, AdManager> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling a second of main-looper time lets tasks posted during setup, and due within that
        // second, run before the manager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity to (activity.application as MainApplication).adManager
    }

    @Test
    fun everySurfaceAsksTheNetworkAndEndsWithNoAd() {
        val (activity, ads) = start()
        assertTrue(ads.isEnabled(false))
        // As the ad config load does when the config names AdMob for every placement.
        val ids = AdSourceType.values().associate { "admob_${it.name.lowercase()}_id" to "unit-${it.name}" }
        AdMobProvider().apply { adManager = ads }
            .load(activity, ConsentInfo(admob, admob, admob, admob, admob, admob, admob), ids, ads)
        // Set directly, since no config load runs in this test.
        ads.ready = true

        val banner = activity.findViewById<DefaultBannerAdDisplayView>(R.id.banner)!!
        banner.showAd(ads)
        assertEquals(View.GONE, banner.visibility)

        val native = ads.nativeAd.get()
        native.preload()
        assertFalse(native.tryShowAd(NativeAdContainer(FrameLayout(activity))))

        val interstitial = ads.interstitial.get()
        interstitial.preload()
        assertFalse(interstitial.cache.hasReadySource())

        ads.openApp.get().showResumeAd()
        assertFalse(ads.openApp.get().cache.hasReadySource())

        val rewarded = ads.rewarded.get()
        // A null result means no source is available; the load callback must still run once, which
        // answered counts.
        assertTrue(rewarded.source.findFirstAvailable(rewarded.adState) == null)
        var answered = 0
        rewarded.load { answered++ }
        assertEquals(1, answered)
    }

    @Test
    fun anOwnedPurchaseTurnsAdsOff() {
        // Added before start, so the purchase is already owned when the activity is set up.
        BillingService.owned.add("com.downloader.videodownloader.imagedownload.filedownloader.remove_ads")
        val (activity, ads) = start()
        assertFalse(ads.adSettings.get().shouldShowAds())
        assertFalse(ads.isEnabled(false))
        val resume = ads.openApp.get()
        // Already loaded, so only the purchase check can keep it from being shown.
        val source = FakeAdSource("admob", true)
        resume.cache.addSource(source)
        resume.showResumeAd()
        assertNull(source.shownIn)
        // Not loaded, so a preload that went ahead would call load; loads staying 0 shows the
        // preload was skipped.
        val preloaded = FakeAdSource("admob", false)
        ads.nativeAd.get().cache.addSource(preloaded)
        ads.nativeAd.get().preload()
        assertEquals(0, preloaded.loads)
    }

    @Test
    fun theDownloadListAsksForTheFeedAdAtTheRowsTheConfigCounts() {
        // First feed ad at row 1, then every 2 rows after it, so four rows give ad rows 1 and 1 +
        // 2 = 3, as asserted below.
        MainScreen.serveConfig("""{"versionCode":2509250,"adFeedFirstItem":1,"adFeedRotateNumber":2}""")
        val activity = MainScreen.start().get()
        val ads = (activity.application as MainApplication).adManager
        val list = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) as DownloadListFragment
        val presenter = list.adapter!!.swipeHandler!!
        assertEquals(1 to 2, presenter.shownCount to presenter.maxCount)
        val feed = FakeAdSource("admob", true)
        ads.nativeAdBanner.get().cache.addSource(feed)

        // Four rows as the downloader's page brings them; a reload still under way may replace them once.
        val rows = (1..4).map { DownloadItemFactory.create(DownloadUpdate().apply { downloadId = it; downloadTitle = "f$it.mp4"; downloadFile = "/f$it.mp4" }) }
        @Suppress("UNCHECKED_CAST")
        val reset = list.viewModel.reset as MutableLiveData<List<Any>>
        val recycler = list.binding.f as RecyclerView
        fun adRows(): Set<Int> {
            // Cleared so the result holds only the binds from this layout pass.
            feed.shows.clear()
            list.adapter!!.notifyDataSetChanged()
            // tall enough for every row to be bound
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 4000)
            // indexOf maps each container the ad was shown in back to its row position, or to -1
            // if it is no row's container.
            val containers = (0..3).map { (recycler.findViewHolderForAdapterPosition(it) as ListViewHolder).swipeLayout }
            return feed.shows.map { containers.indexOf(it) }.toSet()
        }
        // Each failed check posts the rows again and returns false, so waitFor keeps retrying
        // until the adapter holds exactly these rows.
        MainScreen.waitFor("the rows", 1) { list.adapter!!.items == rows || run { reset.value = rows; false } }
        assertEquals(setOf(1, 3), adRows())

        // Once the store reports remove-ads bought, no row asks for the ad.
        activity.iabManager.get().connector!!.billingService.purchaseListener!!.invoke(IabController.REMOVE_ADS, true)
        assertEquals(emptySet<Int>(), adRows())
    }

    @Test
    fun resumeAdIsHeldBackDuringShareAndViewIntents() {
        val (activity, ads) = start()
        val resume = ads.openApp.get()
        val source = FakeAdSource("admob", true)
        resume.cache.addSource(source)
        // Each action is checked on its own; the action is the assertion message, so a failure
        // names it.
        for (action in listOf(Intent.ACTION_SEND, Intent.ACTION_VIEW)) {
            activity.intent = Intent(action)
            resume.showResumeAd()
            assertNull(action, source.shownIn)
        }
        // With the download screen marked as showing, even a main intent shows no resume ad.
        DownloadFragment.isShowing = true
        activity.intent = Intent(Intent.ACTION_MAIN)
        resume.showResumeAd()
        assertNull(source.shownIn)
        DownloadFragment.isShowing = false
        // suppressNext holds back only one call: the call after it shows the ad in the activity.
        resume.suppressNext = true
        resume.showResumeAd()
        assertNull(source.shownIn)
        resume.showResumeAd()
        assertSame(activity, source.shownIn)
    }

    @Test
    fun theRewardedSourceIsTheRewardedAdapter() {
        val (activity, _) = start()
        // The config holds only the rewarded id key.
        val config = AdSourceConfig(activity, hashMapOf("admob_rewarded_id" to "r"), "admob", AdSourceType.Rewarded)
        val source = AdMobProvider().createRewarded(activity, config)
        assertTrue(source is AdmobAdapter)
        var answer: String? = null
        source.loadAndWait { answer = it }
        // The callback gets a non-null answer, yet the source reports not loaded afterwards, as no
        // ad is filled under test.
        assertTrue(answer != null && !source.isLoaded())
    }
}
