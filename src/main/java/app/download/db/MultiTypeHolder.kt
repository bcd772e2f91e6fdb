/*
 * Holds a multi-purpose function object whose kind, fixed at construction, decides how its four
 * untyped slots are read. Kind 1 carries a progress handler, a listener queue, a playback manager
 * and a Timer, while apply serves kind 3 as a pin scrape step and every other kind as the Twitch
 * video step. The kind 3 path turns an input link into a post id, then scrapes through a WebView,
 * the HLS scrape or a page scrape, wrapping the WebView stream with cleanup, retry and fallback.
 * The Twitch path extracts a post id, asks the API for clip or video data when the session has a
 * token, and hands the resulting list to a WebView scrape seeded from the first video.
 */
package app.download.db

import android.os.Handler
import android.util.Base64
import app.playback.PlaybackManager
import app.scrape.CancelAction
import app.scrape.ContentScraper
import app.scrape.ErrorFallbackMapper as ScrapeFallbackFunction
import app.scrape.PinJsonFunction as Uc
import app.scrape.HlsFunction
import app.scrape.ScrapeOnSubscribe
import app.scrape.TwitchWebSession
import app.webview.mapper.WebViewResultMapper
import app.wrapper.TaggedHolder as ScrapeResultMapper
import com.code.data.model.twitch.TwitchVideo
import com.code.data.model.twitch.TwitchVideoResponse
import com.code.data.model.webview.WebViewResult
import com.code.data.net.TwitchAPI
import com.code.data.net.Endpoints
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Flowable as ReactiveStream
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Function as ValueFunction
import java.util.Timer
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.internal.Ref
import logging.RxLogger
import okhttp3.OkHttpClient
import org.reactivestreams.Publisher

/**
 * The playback progress poller (kind 1): [owner] is the handler that progress reports are posted on,
 * [queue] the listeners, [extra] the PlaybackManager and [state] the running Timer, if any. Kind 3 is
 * the Pinterest pin scrape step of PayloadHolder 14 ([apply]); kind 4 (any kind without a branch of its
 * own) is the Twitch step that TwitchSelectorScrape chains behind its login as ContentScrapeFunction:
 * [owner] the TwitchWebSession, [queue] the link, [state] the selector and [extra] the parser. (The
 * other parts that R8 merged into this class are in MultiTypeHolder.library.kt.)
 */
class MultiTypeHolder : ValueFunction<Any, Any> {

    /**
     * Fixed at construction; selects both how the four slots below are read and which branch of
     * apply runs.
     */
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

    /**
     * Builds the kind 1 progress poller; state starts null, so no Timer is held until one is
     * stored there.
     */
    constructor(
        manager: PlaybackManager?,
        handler: Handler?,
        pending: ConcurrentLinkedQueue<*>?
    ) {
        kind = 1
        owner = handler
        queue = pending
        extra = manager
    }

    /**
     * The four values land in owner, queue, state and extra in order; for kind 3, apply reads
     * owner as ContentScraper, queue as ContentSelector, state as the fallback link String and
     * extra as ContentParser.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        owner = first
        queue = second
        state = third
        extra = fourth
    }

    /**
     * Only valid when owner holds a Handler, as in kind 1; any other owner makes this getter throw
     * ClassCastException.
     */
    val handler: Handler
        get() = owner as Handler

    /**
     * Synchronized on this instance; a null state is allowed, so a second call does nothing but
     * write null again.
     */
    @Synchronized
    fun cancelTimer() {
        val timer = state as Timer?
        timer?.cancel()
        state = null
    }

    override fun apply(value: Any): Any {
        return when (kind) {
            3 -> {
                // The input is the link to scrape; a value that is not a String throws
                // ClassCastException here.
                var url = value as String
                val parser = extra as ContentParser
                val scraper = owner as ContentScraper
                val selector = queue as ContentSelector
                val postId = scraper.extractPostId(url, selector)
                val result: H
                // An empty id is treated like a missing one and falls through to the plain page
                // scrape of the link held in state.
                if (postId != null && postId.isNotEmpty()) {
                    // The selector's directory pattern, or the built-in pin pattern, receives the
                    // id in its single %s slot.
                    url = String.format(
                        selector.pat?.patDirUrl ?: "https://www.pinterest.com/pin/%s/", postId
                    )
                    url = Endpoints.url(url)
                    val scriptJson = parser.webViewScriptJson
                    // A non-empty script selects the WebView path; otherwise the selector's dlHl
                    // flag picks the HLS scrape over the page scrape.
                    if (scriptJson != null && scriptJson.isNotEmpty()) {
                        // Scrape through a WebView and release it once the stream terminates
                        val scrapperRef = Ref.ObjectRef<WebViewScrapper>()
                        // If building or starting the scrapper throws, the error becomes an error
                        // stream, so the retry and fallback below still handle it.
                        val scraped = try {
                            val scrapper = WebViewScrapper(parser.watchResources)
                            // Stored before scrap runs, so the cancel cleanup can reach this
                            // scrapper even if scrap itself fails.
                            scrapperRef.element = scrapper
                            scrapper.scrap(scraper.context, scraper.config, url, parser, true)
                        } catch (e1: Throwable) {
                            ReactiveStream.error(e1)
                        }
                        // Order matters: the cancel hook sits on the raw WebView stream, Uc turns
                        // each result into the final value, retryWhen lets ScrapeResultMapper
                        // decide on resubscription, and onErrorResumeNext hands any remaining
                        // error to the fallback function.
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
                    // Without a post id, the link stored in state is scraped instead of the input,
                    // with the flag set false.
                    result = scraper.scrapePage(state as String, selector, parser, false)
                }
                result
            } else -> {
                val session = owner as TwitchWebSession
                val url = queue as String
                val selector = state as ContentSelector
                // Group 1 is the segment after the last matching slash; for a link ending in
                // videos/123456 it is 123456.
                val postIdPat = selector.pat?.patPostId ?: ".*(?:/|v|videos|clip|clips)/([^#&?/]*).*"
                val postIdMatcher = Regex(postIdPat).matchEntire(url)
                val postId = postIdMatcher?.groups?.get(1)?.value
                RxLogger.instance.g(emptyArray<Any?>())
                // A missing post id or token does not end the step: an empty list goes on, so the
                // WebView scrape still runs, unseeded.
                val variable = if (postId != null && postId.isNotEmpty()) {
                    val token = session.token
                    if (token != null) {
                        val platform = session.platformFor(selector)
                        // Any link containing clip, such as one ending in clips/abc, takes the
                        // clip request.
                        val matchClip = Regex(".*(clip)+.*").matches(url)
                        val call = TwitchAPI
                        val response: ReactiveStream<TwitchVideoResponse> = if (matchClip) {
                            if ("internet".contains("_kc", false)) {
                                val service = session.twitchService
                                // The header value is the type and token joined by one space; type
                                // Bearer and token xyz give Bearer xyz.
                                val authToken = token.authorizationType + " " + token.accessToken
                                val clientId = String(Base64.decode(call.cidKC, 0), Charsets.UTF_8)
                                service.fetchClipKc(postId, authToken, clientId, platform)
                            } else {
                                val service = session.twitchService
                                val authToken = token.authorizationType + " " + token.accessToken
                                val clientId = String(Base64.decode(call.cid, 0), Charsets.UTF_8)
                                service.fetchClip(postId, authToken, clientId, platform)
                            }
                        } else if ("internet".contains("_kc", false)) {
                            val service = session.twitchService
                            val authToken = token.authorizationType + " " + token.accessToken
                            val clientId = String(Base64.decode(call.cidKC, 0), Charsets.UTF_8)
                            service.fetchVideoKc(postId, authToken, clientId, platform)
                        } else {
                            val service = session.twitchService
                            val authToken = token.authorizationType + " " + token.accessToken
                            val clientId = String(Base64.decode(call.cid, 0), Charsets.UTF_8)
                            service.fetchVideo(postId, authToken, clientId, platform)
                        }
                        // After mapping, onErrorReturn turns a failed request into a value from
                        // RESULT_MAPPER, so an API error does not stop the WebView scrape that
                        // follows.
                        val mapped = H(response, HlsFunction.RESPONSE_MAPPER, 1)
                        H(mapped, HlsFunction.RESULT_MAPPER, 3)
                    } else {
                        ReactiveStream.just(ArrayList<Any?>())
                    }
                } else {
                    ReactiveStream.just(ArrayList<Any?>())
                }
                // Each emitted list is flat-mapped into the WebView scrape built by the private
                // CancelAction function below.
                variable.flatMap(
                    CancelAction(url, session, extra as ContentParser, 26)
                )
            }
        }
    }
}

// Names the scrape step uses for ContentScraper members.
private fun ContentScraper.extractPostId(url: String, selector: ContentSelector): String? =
    ContentScraper.extractPostId(url, selector)

/**
 * Supplies the OkHttpClient that the kind 3 path passes to WebViewScrapper.scrap.
 */
private val ContentScraper.config: OkHttpClient
    get() = okHttpClient

/**
 * Backs the HLS choice in kind 3, forwarding throwError unchanged.
 */
private fun ContentScraper.scrapeHls(url: String, selector: ContentSelector, parser: ContentParser, throwError: Boolean) =
    scrapWithFallback(url, selector, parser, throwError)

/**
 * Backs the page scrape used both without a post id and when dlHl is false.
 */
private fun ContentScraper.scrapePage(url: String, selector: ContentSelector, parser: ContentParser, withException: Boolean) =
    scrapWithWebView(url, selector, parser, withException)

/** Cancels the scrapper the ref holds once the stream is cancelled (= CancelAction). */
@Suppress("UNCHECKED_CAST", "FunctionName")
private fun ScrapperCleanup(scrapperRef: Ref.ObjectRef<WebViewScrapper>, mode: Int): Action =
    CancelAction(scrapperRef as Ref.ObjectRef<WebViewScrapper?>, mode)

// The scrape steps call RxJava's operators by their R8 names: H(source, function, 0) is retryWhen,
// H(source, function, 1) map, H(source, function, 2) onErrorResumeNext, H(source, function, 3)
// onErrorReturn and k_2(source, action) doOnCancel.
private typealias H = Flowable<*>

/**
 * The casts drop generic types, so a step whose result is not a Publisher fails with
 * ClassCastException only when retryWhen or onErrorResumeNext invokes it; kind 2 and any unlisted
 * kind fall to the else branch.
 */
@Suppress("UNCHECKED_CAST", "FunctionName")
private fun H(source: Flowable<*>, function: Function<*, *>, kind: Int): Flowable<Any> {
    val items = source as Flowable<Any>
    val step = function as Function<Any, Any>
    return when (kind) {
        0 -> items.retryWhen { step.apply(it) as Publisher<*> }
        1 -> items.map(step)
        3 -> items.onErrorReturn { step.apply(it) }
        else -> items.onErrorResumeNext { step.apply(it) as Publisher<Any> }
    }
}

private fun <T : Any> k_2(source: Flowable<T>, action: Action): Flowable<T> = source.doOnCancel(action)

/**
 * The Twitch step's last part (CancelAction kind 26): the page is scraped in a WebView for its media,
 * seeded with what the API told of the first video (id, title, thumbnail).
 */
@Suppress("FunctionName", "UNCHECKED_CAST")
private fun CancelAction(url: String, session: TwitchWebSession, parser: ContentParser, mode: Int) =
    Function<Any, Flowable<MediaFile>> { items ->
        val video = (items as List<TwitchVideo>).firstOrNull()
        // The seed stays null when the list is empty, as after a missing token or post id.
        val seed = Ref.ObjectRef<WebViewResult?>()
        seed.element = video?.let { WebViewResult().apply { id = it.id; title = it.title; thumb = it.thumbnailUrl } }
        // The same ref goes to ScrapeOnSubscribe and to the cancel action, so the cancel action
        // reaches whatever scrapper ScrapeOnSubscribe stores there.
        val scrapper = Ref.ObjectRef<WebViewScrapper?>()
        // LATEST keeps only the newest result when downstream lags; subscribing on the Android
        // main thread runs the WebView work on the UI thread as WebView requires, and each result
        // is then converted to a MediaFile.
        Flowable.create(
            ScrapeOnSubscribe(session, scrapper, url, parser, seed, Ref.BooleanRef(), Ref.ObjectRef(), Ref.BooleanRef()),
            BackpressureStrategy.LATEST,
        )
            .doOnCancel(CancelAction(scrapper, mode))
            .subscribeOn(AndroidSchedulers.mainThread())
            .map(WebViewResultMapper::toMediaFile)
    }
