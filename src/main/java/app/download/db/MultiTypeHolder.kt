package app.download.db

import android.os.Handler
import app.playback.PlaybackManager
import app.scrape.CancelAction
import app.scrape.ContentScraper
import app.scrape.ErrorFallbackMapper as ScrapeFallbackFunction
import app.scrape.PinJsonFunction as Uc
import app.wrapper.TaggedHolder as ScrapeResultMapper
import com.code.data.net.Endpoints
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Flowable as ReactiveStream
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Function
import java.util.Timer
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import org.reactivestreams.Publisher

/**
 * The playback progress poller (kind 1): [owner] is the handler that progress reports are posted on,
 * [queue] the listeners, [extra] the PlaybackManager and [state] the running Timer, if any. Kind 3 is
 * the Pinterest pin scrape step of PayloadHolder 14 ([apply]). (The other parts that R8 merged into
 * this class are in MultiTypeHolder.library.kt.)
 */
class MultiTypeHolder {

    @JvmField
    val kind: Int
    @JvmField
    var owner: Any? = null
    @JvmField
    var queue: Any? = null
    @JvmField
    var state: Any? = null
    @JvmField
    var extra: Any? = null

    constructor(
        manager: PlaybackManager?,
        handler: Handler?,
        pending: ConcurrentLinkedQueue<*>?
    ) {
        // state is left null for this kind.
        kind = 1
        owner = handler
        queue = pending
        extra = manager
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        owner = first
        queue = second
        state = third
        extra = fourth
    }

    val handler: Handler
        get() = owner as Handler

    @Synchronized
    fun cancelTimer() {
        // Null-safe, and clearing state makes a second call a no-op.
        val timer = state as Timer?
        timer?.cancel()
        state = null
    }

    fun apply(value: Any?): Any? {
        return when (kind) {
            3 -> {
                var url = value as String
                val parser = extra as ContentParser
                val scraper = owner as ContentScraper
                val selector = queue as ContentSelector
                val postId = scraper.extractPostId(url, selector)
                val result: H
                if (postId != null && postId.isNotEmpty()) {
                    // The default pattern takes the post id through its single %s.
                    url = String.format(
                        selector.pat?.patDirUrl ?: "https://www.pinterest.com/pin/%s/", postId
                    )
                    url = Endpoints.url(url)
                    val scriptJson = parser.webViewScriptJson
                    if (scriptJson != null && scriptJson.isNotEmpty()) {
                        // Scrape through a WebView and release it once the stream terminates
                        val scrapperRef = Ref.ObjectRef<WebViewScrapper>()
                        // Failures while creating or starting the scrapper become an error stream
                        // instead of being thrown from apply.
                        val scraped = try {
                            val scrapper = WebViewScrapper(parser.watchResources)
                            scrapperRef.element = scrapper
                            scrapper.scrap(scraper.context, scraper.config, url, parser, true)
                        } catch (e1: Throwable) {
                            ReactiveStream.error(e1)
                        }
                        // ScrapperCleanup gets the ref rather than the scrapper, so cleanup runs
                        // even when the constructor threw and element is still null.
                        val mapped = k_2(scraped, ScrapperCleanup(scrapperRef, 0))
                            .flatMap(Uc(parser, scraper, url, selector, 3))
                        val withResults = H(mapped, ScrapeResultMapper(scraper, 18), 0)
                        result = H(
                            withResults, ScrapeFallbackFunction(selector, scraper, url, parser), 2
                        )
                    } else {
                        result = if (selector.dlHl) scraper.scrapeHls(url, selector, parser, true) else scraper.scrapePage(url, selector, parser, true)
                    }
                } else {
                    // Without a post id the page is scraped from the URL held in state, with the
                    // final flag false.
                    result = scraper.scrapePage(state as String, selector, parser, false)
                }
                result
            } else -> {
                null
            }
        }
    }
}

// Names the scrape step uses for ContentScraper members.
private fun ContentScraper.extractPostId(url: String, selector: ContentSelector): String? =
    ContentScraper.extractPostId(url, selector)

private val ContentScraper.config: OkHttpClient
    get() = okHttpClient

private fun ContentScraper.scrapeHls(url: String, selector: ContentSelector, parser: ContentParser, throwError: Boolean) =
    scrapWithFallback(url, selector, parser, throwError)

private fun ContentScraper.scrapePage(url: String, selector: ContentSelector, parser: ContentParser, withException: Boolean) =
    scrapWithWebView(url, selector, parser, withException)

/** Cancels the scrapper the ref holds once the stream is cancelled (= CancelAction). */
@Suppress("UNCHECKED_CAST", "FunctionName")
private fun ScrapperCleanup(scrapperRef: Ref.ObjectRef<WebViewScrapper>, mode: Int): Action =
    CancelAction(scrapperRef as Ref.ObjectRef<WebViewScrapper?>, mode)

// The scrape step calls RxJava's operators by their R8 names: H(source, function, 0) is retryWhen,
// H(source, function, 2) onErrorResumeNext and k_2(source, action) doOnCancel.
private typealias H = Flowable<*>

@Suppress("UNCHECKED_CAST", "FunctionName")
private fun H(source: Flowable<Any>, function: Function<*, *>, kind: Int): Flowable<Any> =
    if (kind == 0) {
        source.retryWhen { (function as Function<Any, Any>).apply(it) as Publisher<*> }
    } else {
        source.onErrorResumeNext { (function as Function<Throwable, Any>).apply(it) as Publisher<Any> }
    }

private fun <T : Any> k_2(source: Flowable<T>, action: Action): Flowable<T> = source.doOnCancel(action)
