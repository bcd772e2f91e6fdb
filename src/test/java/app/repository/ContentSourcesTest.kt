/*
 * Opens the main screen with a shared link, waits for the download dialog to list files or show
 * its error, and checks the result for each kind of link, all served by LocalSites. Several tests
 * also read LocalSites.requests to check which requests were made and in what order, and some call
 * the HLS and pin parsers directly without the dialog.
 */
package app.repository

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.config.ContentSelectorCache
import app.download.PinMediaLoader
import com.code.app.MainApplication
import com.code.app.R
import com.code.app.downloader.DownloadCallback
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.FileInfo
import com.code.app.view.download.DownloadItem
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadInputView
import com.code.app.view.main.MainActivity
import com.code.app.view.main.MainScreen
import app.scrape.HlsFunction
import com.code.data.model.pinterest.PinterestResponse
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sites.LocalSites
import java.io.File
import java.net.URL
import java.time.Duration

/** A post link shared to the app lists its media files, each site against the local stand-in server. */
@RunWith(com.code.app.AppRunner::class)
class ContentSourcesTest {
    /**
     * Read at each use, so it is the application Robolectric sets up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @Before
    fun sites() {
        // Started before each test because the shared links and media URLs are fetched from
        // LocalSites.
        LocalSites.start()
    }

    private fun open(link: String): MainActivity =
        MainScreen.start(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)).get()

    /** Shares [link] to the app as another app does; waits until the download dialog lists files or shows its error. */
    private fun share(link: String, seconds: Long = 3): DownloadInputView {
        val activity = open(link)
        lateinit var view: DownloadInputView
        MainScreen.waitFor("the files of $link", seconds) {
            // The input view is null until the dialog is built, so the poll keeps returning false
            // until then.
            view = activity.downloadFragment?.inputView ?: return@waitFor false
            view.fileCount > 0 || view.tvErrorMessage.visibility == View.VISIBLE
        }
        return view
    }

    private fun files(view: DownloadInputView) = (0 until view.fileCount).map { view.adapter.getItem(it) as FileInfo }

    /** A WebView source: the page is loaded, no renderer runs its scripts, and the app's own message ends the search. */
    private fun assertEndsInAppMessage(view: DownloadInputView) {
        assertEquals(0, view.fileCount)
        // The shown text doubles as the failure message, and contains lets the view add more
        // around the app's string.
        assertTrue(view.tvErrorMessage.text.toString(), view.tvErrorMessage.text.contains(app.getString(R.string.could_not_load_information)))
    }

    @Test
    fun instagramPostListsItsImageAndCarouselChildren() {
        // A single-image post gives exactly one file, the image's URL on the local site.
        val single = files(share("https://www.instagram.com/p/img1/"))
        assertEquals(listOf(LocalSites.url("media/instagram/img1.jpg")), single.map { it.url })

        val carousel = files(share("https://www.instagram.com/p/car2/"))
        assertEquals(listOf(LocalSites.url("media/instagram/car2_1.jpg"), LocalSites.url("media/instagram/car2_2.mp4")), carousel.map { it.url })
        // The carousel keeps its children's order, and the second, an mp4, must be flagged as
        // video.
        assertTrue(carousel[1].isVideo)
    }

    @Test
    fun listedInstagramItemDownloadsItsBytes() {
        val activity = open("https://www.instagram.com/p/vid5/")
        // Waits for a positive fileSize on the first row, so the download is started only after
        // the row's size has been filled in.
        MainScreen.waitFor("the probed file row") { activity.downloadFragment?.inputView?.let { v -> v.fileCount > 0 && files(v)[0].fileSize > 0 } == true }
        (activity.downloadFragment!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val list = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) as DownloadListFragment
        var row: DownloadItem? = null
        // A 30-second poll: each turn advances the main looper by 100 ms and sleeps 20 ms of real
        // time so background work can move on.
        val end = System.currentTimeMillis() + 30_000
        while (row == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            row = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.adapter!!.getItem(it) as? DownloadItem }
                .firstOrNull { it.update.status == DownloadStatus.COMPLETED }
        }
        assertTrue("no completed download", row != null)
        // The saved file must match, byte for byte, what the site serves for the vid5 path.
        assertTrue(LocalSites.mediaBytes("/media/instagram/vid5.mp4").contentEquals(File(row!!.update.downloadFile).readBytes()))
    }

    @Test
    fun instagramMissingPostOrLoginPageShowsError() {
        // A missing post and a reel answered with a login page must both leave the list empty and
        // show the error view.
        for (link in listOf("https://www.instagram.com/p/missing/", "https://www.instagram.com/reel/private/")) {
            val view = share(link)
            assertEquals(link, 0, view.fileCount)
            assertEquals(link, View.VISIBLE, view.tvErrorMessage.visibility)
        }
    }

    @Test
    fun twitchClipGetsTokenAndCallsApiBeforeItsPage() {
        // Clearing the log lets the index and count checks below see only this test's requests.
        LocalSites.requests.clear()
        assertEndsInAppMessage(share("https://clips.twitch.tv/BraveClip7", seconds = 10))
        val token = LocalSites.requests.indexOfFirst { it.startsWith("POST /id.twitch.tv/oauth2/token") }
        // The API call must name this clip, carry the bearer token, and appear after the token
        // request.
        val api = LocalSites.requests.indexOfFirst { it.startsWith("GET /api.twitch.tv/helix/clips?id=BraveClip7") && it.contains("auth=Bearer tok") }
        assertTrue(LocalSites.requests.toString(), token >= 0 && api > token)

        // The token (valid for an hour) is kept for the next clip.
        share("https://www.twitch.tv/someone/clip/OtherClip3", seconds = 10)
        // There is still only one token request across both clips, since the second reuses the
        // kept token.
        assertEquals(1, LocalSites.requests.count { it.startsWith("POST /id.twitch.tv/oauth2/token") })
        assertTrue(LocalSites.requests.toString(), LocalSites.requests.any { it.startsWith("GET /api.twitch.tv/helix/clips?id=OtherClip3") })
    }

    /** A master playlist found on a page: its variants with resolution, bandwidth and the audio group; 403 manifest_restricted needs a login. */
    @Test
    fun hlsMasterPlaylistGivesVariantsWithAudio() {
        // HlsFunction is called directly, so only playlist resolution is checked, without the
        // dialog.
        val master = HlsFunction.resolveVideo(app, LocalSites.url("media/web/show_audio_master.m3u8"), null, ContentParser(), false)
        assertTrue(master.isMasterPlaylist)
        assertEquals(listOf("360p30" to 800000L, "720p30" to 2400000L), master.children!!.map { it.resolution to it.bandwidth })
        assertEquals(LocalSites.url("media/web/show_audio_master_720.m3u8"), master.children!![1].url)
        // The 720 variant's mediaUrl points at its audio group's playlist, apart from its video
        // url.
        assertEquals(LocalSites.url("media/web/show_audio_master_audio.m3u8"), master.children!![1].mediaUrl)
        assertEquals(720, master.children!![1].height)

        val plain = HlsFunction.resolveVideo(app, LocalSites.url("media/web/clip.mp4"), null, ContentParser(), false)
        assertEquals(LocalSites.url("media/web/clip.mp4"), plain.url)
        assertTrue(plain.isVideo && plain.error == null)

        // A restricted master yields an ExternalSource error; the error's text is the failure
        // message.
        val restricted = HlsFunction.resolveVideo(app, LocalSites.url("media/restricted/live_master.m3u8"), null, ContentParser(), false)
        assertTrue(restricted.error.toString(), restricted.error is exceptions.ExternalSource)
    }

    /**
     * This and the next two tests only check that each source gives up with the app's message
     * within ten seconds.
     */
    @Test
    fun twitterLinkEndsInAppMessage() {
        assertEndsInAppMessage(share("https://twitter.com/someone/status/1234", seconds = 10))
    }

    @Test
    fun facebookLinkEndsInAppMessage() {
        assertEndsInAppMessage(share("https://www.facebook.com/watch/?v=5678", seconds = 10))
    }

    @Test
    fun webPageSourceEndsInAppMessage() {
        assertEndsInAppMessage(share("https://www.tiktok.com/@someone/video/42", seconds = 10))
    }

    @Test
    fun pinterestShortLinkIsFollowedToThePin() {
        LocalSites.requests.clear()
        assertEndsInAppMessage(share("https://pin.it/x123457", seconds = 10))
        // Both the short link and the pin page it leads to must be among the requests; their order
        // is not checked.
        assertTrue(LocalSites.requests.toString(), LocalSites.requests.any { it.startsWith("GET /pin.it/x123457") })
        assertTrue(LocalSites.requests.toString(), LocalSites.requests.any { it.startsWith("GET /www.pinterest.com/pin/123457/") })
    }

    /** What the pin page's data script gives (the page JSON) is mapped to the pin with its video and image children. */
    @Test
    fun pinterestPageJsonGivesVideoAndImageChildren() {
        // The cast to DefaultContentSource is needed to reach the scraper's dataStore from the DI
        // provider.
        val scraper = (app.diComp.pinterestSourceProvider.get() as DefaultContentSource).dataStore
        val pinUrl = LocalSites.url("www.pinterest.com/pin/123457/")
        val html = URL(pinUrl).readText()
        // Cuts out the body of the first application/json script tag in the pin page.
        val json = html.substringAfter("type=\"application/json\">").substringBefore("</script>")
        val response = scraper.dataUtils.deserialize(json, PinterestResponse::class.java)!!
        // Falls back to an empty ContentSelector when the cached config has no pis entry.
        val selector = ContentSelectorCache.config.pis ?: ContentSelector()
        // Runs the loader on the parsed response directly; the cast fails the test unless it
        // returns a MediaFile.
        val pin = PinMediaLoader(scraper, pinUrl, selector, pinUrl, response, 1).invoke() as MediaFile
        val children = pin.children!!
        assertEquals(listOf(true, false), children.map { it.isVideo })
        assertEquals(LocalSites.url("media/pinterest/123457_1.mp4"), children[0].url)
        assertTrue(children[1].url, children[1].url.startsWith(LocalSites.url("media/pinterest/123457_2")))
    }

    @Test
    fun unsupportedLinkAndNoConnectionShowTheAppsMessages() {
        val activity = open("https://www.instagram.com/p/img2/")
        MainScreen.waitFor("the dialog") { activity.downloadFragment?.inputView != null }
        val fragment = activity.downloadFragment!!
        val link = "https://example.org/some/page"
        // An unsupported link is fed straight to the fragment's interactor, with the answer routed
        // through DownloadCallback kind 3.
        fragment.socialInteractor.get().fetchMedia(link) { result, error -> DownloadCallback(3, fragment, link).invoke(result, error) }
        // For this case the app's message comes as a toast, not in the dialog's error view.
        MainScreen.waitFor("the unsupported message") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unsupported_url_message) }

        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // With no networks and no active network info the device looks offline for the next share.
        connectivity.clearAllNetworks()
        connectivity.setActiveNetworkInfo(null)
        val view = share("https://www.instagram.com/p/img3/")
        assertEquals(0, view.fileCount)
        assertTrue(view.tvErrorMessage.text.toString(), view.tvErrorMessage.text.startsWith(app.getString(R.string.no_internet_connection)))
    }
}
