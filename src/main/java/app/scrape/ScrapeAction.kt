/*
 * Runs one step of a scrape or download flow as a single-argument callback whose argument type
 * depends on kind. Kinds 0 to 2 check connectivity and start a WebView scrape. Its messages go to
 * a MediaResultHandler or a MediaUrlResolver, which report into the observer passed in and share
 * the finished flag. Kinds 3 and 4 act on a download item owned by a DownloadListFragment.
 */
package app.scrape

import androidx.fragment.app.FragmentActivity
import app.network.errors.NetworkException
import app.promotion.FileUtils
import app.util.isNetworkConnected
import com.code.app.R
import com.code.app.safhelper.FileManager
import com.code.app.view.download.DownloadItem
import com.code.app.view.download.DownloadListFragment
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import download.RenameRequest
import java.io.File
import kotlin.jvm.internal.Ref
import logging.RxLogger

/**
 * Callback whose work depends on [kind]: scraping a page (0 to 2), handling a
 * permission result (3) or applying a new file name to a download (any other kind).
 */
class ScrapeAction : Function1<Any?,Unit> {
    private val kind : Int
    private val primary : Any?
    private val secondary : Any?
    private val owner : Any?
    private val url : String
    private val extra : Any?

    constructor(
        primary: Any?,
        secondary : Any?,
        url : String,
        owner : Any?,
        extra : Any?,
        kind : Int
    ) {
        // The caller chooses kind and must supply fields of the types that the matching invoke
        // method casts them to.
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.owner = owner
        this.url = url
        this.extra = extra
    }

    constructor(
        scraper : ContentScraper,
        scrapper : Ref.ObjectRef<WebViewScrapper?>,
        parser: ContentParser,
        url : String,
        finished: Ref.BooleanRef
    ) {
        // Takes a Ref holder instead of a scrapper because invoke1 creates the scrapper itself.
        kind = 1
        this.primary = scraper
        this.secondary = scrapper
        this.owner = parser
        this.url = url
        this.extra = finished
    }

    constructor(url : String, title : String, file : File, owner : DownloadListFragment, template : DownloadItem) {
        // In this mode the url field holds the text appended as an extension to a new name.
        kind = 4
        this.url = url
        primary = title
        secondary = file
        this.owner = owner
        extra = template
    }

    override fun invoke(param : Any?) {
        when (kind) {
            // The casts rely on kind, so an argument of another type throws ClassCastException.
            0 -> invoke0(param as Function3<WebViewResult?, Throwable?, Boolean, Unit>)
            1 -> invoke1(param as Function3<WebViewResult?, Throwable?, Boolean, Unit>)
            2 -> invoke2(param as Function3<WebViewResult?, Throwable?, Boolean, Unit>)
            3 -> invoke3(param as Boolean)
            else -> invoke4(param as String?)
        }
    }

    private fun invoke0(observer : Function3<WebViewResult?, Throwable?, Boolean, Unit>) {
        val scraper = primary as AppDependencies
        val scrapper = secondary as WebViewScrapper
        val parser = owner as ContentParser
        val hasMediaFiles = extra as Ref.BooleanRef
        RxLogger.log(url)
        // Throws NetworkException before any scrape starts, so nothing reaches the observer when
        // offline.
        if (!scraper.context.isNetworkConnected()) {
            throw NetworkException("Network is not connected")
        }
        // Passing the emitter before the dependencies selects the handler's mode 0. invoke2 passes
        // them in the other order to get mode 1.
        scrapper.scrap(
            scraper.context,
            url,
            parser,
            MediaResultHandler(hasMediaFiles, observer, scraper)
        )

    }

    private fun invoke1(observer : Function3<WebViewResult?, Throwable?, Boolean, Unit>) {
        val scraper = primary as ContentScraper
        val scrapper = secondary as Ref.ObjectRef<WebViewScrapper?>
        val parser = owner as ContentParser
        val hasMediaFiles = extra as Ref.BooleanRef
        RxLogger.log(url)
        if (!scraper.context.isNetworkConnected()) {
            throw NetworkException("Network is not connected")
        }

        // A new scrapper is created on each call and stored in the shared ref, so whoever holds
        // the ref sees the one in use.
        val scrapper1 = WebViewScrapper(parser.watchResources)
        scrapper.element = scrapper1

        scrapper1.scrap(
            scraper.context,
            url,
            parser,
            MediaUrlResolver(parser,scraper,url,hasMediaFiles,observer)
        )

    }

    private fun invoke2(observer : Function3<WebViewResult?, Throwable?, Boolean, Unit>) {
        val scraper = primary as AppDependencies
        val scrapper = secondary as WebViewScrapper
        val parser = owner as ContentParser
        val hasMediaFiles = extra as Ref.BooleanRef
        RxLogger.log(url)
        if (!scraper.context.isNetworkConnected()) {
            throw NetworkException("Network is not connected")
        }
        scrapper.scrap(
            scraper.context,
            url,
            parser,
            MediaResultHandler(hasMediaFiles,scraper,observer)
        )

    }

    private fun invoke3(granted : Boolean) {
        /** Check for write permission on the path before going on with the download */
        val fileManager = primary as FileManager
        val activity = secondary as FragmentActivity
        val owner = owner as DownloadListFragment
        val template = extra as DownloadItem
        // Whether the file manager can access the url path decides between starting the download
        // and posting a save error message.
        if (fileManager.isFileAccessible(activity, url)) {
            owner.processDownload(template)
        } else {
            owner.viewModel.message.postValue(owner.context?.getString(R.string.encounted_fie_save_error))
        }
    }

    /**
     * A null name does nothing, and an empty name posts an error message.
     */
    private fun invoke4(name : String?) {
        val title = primary as String
        val file = secondary as File
        val owner = owner as DownloadListFragment
        val template = extra as DownloadItem
        if (name != null) {
            if (name.isNotEmpty()) {
                var newName : String = name
                // Append the extension when the new name has none
                if (name.substringAfterLast(".", "").isEmpty()) {
                    newName = "$name.$url"
                }
                // An unchanged name skips the rename. Otherwise the sanitized name is placed in
                // the same folder as the current file.
                if (newName != title) {
                    val absolutePath = File(file.parentFile, FileUtils.sanitizeFileName(newName)).absolutePath
                    val downloader = owner.viewModel.downloader
                    downloader.rename(RenameRequest(template.update.downloadId, absolutePath))
                    val activity = owner.activity
                    // The interstitial is offered only while the fragment is attached to an
                    // activity.
                    if (activity != null) {
                        owner.adManager.get().interstitial.get().showAdSometimes(3, activity)
                    }
                }
            } else {
                owner.viewModel.message.postValue(owner.context?.getString(2131951860))
            }
        }
    }
}
