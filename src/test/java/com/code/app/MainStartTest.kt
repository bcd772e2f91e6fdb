package com.code.app

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.repository.ContentScraperRepository
import app.repository.DefaultContentSource
import app.repository.InstagramContentSource
import app.repository.TwitchSelectorScrape
import app.repository.WebViewContentSource
import app.repository.WebViewSelectorScrape
import com.code.app.downloader.manager.ClientProvider
import com.code.app.view.main.MainScreen
import com.code.data.net.Endpoints
import com.code.data.scrapper.adblock.AdBlockWebViewClient
import com.code.data.scrapper.adblock.AdBlocker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import sites.LocalSites
import java.io.File

/** The app starts as Android starts it and comes up to the main screen. */
@RunWith(AppRunner::class)
class MainStartTest {
    @Test
    fun launchReachesDownloadListWithLinkFieldAndMoreTab() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // MainApplication.onCreate: the content sources are made and the downloader is started.
        assertTrue(app.diComp.webSourceProvider.get() is WebViewContentSource)
        assertTrue(app.diComp.twitterSourceProvider.get() is WebViewSelectorScrape)
        assertTrue(app.diComp.twitchSourceProvider.get() is TwitchSelectorScrape)
        assertTrue(app.diComp.pinterestSourceProvider.get() is DefaultContentSource)
        assertTrue(app.diComp.instagramSourceProvider.get() is InstagramContentSource)
        assertTrue(app.diComp.facebookSourceProvider.get() is ContentScraperRepository)
        assertTrue(ClientProvider.getDownloadManager(app).listeners.contains(app.downloader.listener))

        val activity = MainScreen.start().get()
        val list = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download))!!
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.input_entry)!!.visibility)
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.btnDownload)!!.visibility)

        // The drawer holds the More tab; the main screen opens it.
        var view: View? = MainScreen.moreTab(activity).requireView()
        while (view != null && view.id != R.id.nav_view) view = view.parent as? View
        assertTrue(view != null)
        // The toggle slides the drawer open (Robolectric draws no frames, so it stays settling).
        val states = ArrayList<Int>()
        activity.binding.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) { states.add(newState) }
        })
        activity.toggleNavigationDrawer()
        assertEquals(listOf(DrawerLayout.STATE_SETTLING), states)

        // With no network at first start, the bundled ad-host list blocks a scraper web view's ad requests.
        val client = AdBlockWebViewClient()
        MainScreen.waitFor("the bundled ad hosts") { client.shouldInterceptRequest(null, "https://pagead2.googlesyndication.com/ad.js") != null }
        assertEquals(null, client.shouldInterceptRequest(null, "https://example.com/ad.js"))
    }

    @Test
    fun anErrorAnswerToTheBlockListDownloadKeepsTheSavedList() {
        val app = RuntimeEnvironment.getApplication()
        val saved = File(app.filesDir, "pgl.yoyo.org.txt").apply { writeText("ads.saved.test\n") }
        // Older than three days, so the list is fetched again.
        saved.setLastModified(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000)
        val before = System.getProperty(Endpoints.OVERRIDE_PROPERTY)
        // The stand-in server answers 404 to every path under "missing".
        System.setProperty(Endpoints.OVERRIDE_PROPERTY, LocalSites.url("missing"))
        try {
            AdBlocker.loadFromCloud(app)
        } finally {
            if (before == null) System.clearProperty(Endpoints.OVERRIDE_PROPERTY) else System.setProperty(Endpoints.OVERRIDE_PROPERTY, before)
        }
        assertEquals("ads.saved.test\n", saved.readText())
    }
}
