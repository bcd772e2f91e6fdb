/*
 * Turns a page URL into a stream of media results along two scraping paths that back each other
 * up, and resolves share links to a final URL that holds a post id. scrapWithFallback and
 * scrapWithWebView each map their items through MediaFileMapper. On error, each hands over once to
 * the other path and passes a flag that stops that path from handing back. resolveUrl tries an
 * HttpURLConnection redirect first and an OkHttp GET second, then checks the result with
 * extractPostId.
 */
package app.scrape

import android.content.Context
import android.webkit.URLUtil
import app.executor.PostExecutionThread
import app.network.errors.NetworkException
import app.webview.mapper.PinterestMediaMapper
import app.webview.mapper.WebViewResultMapper
import com.code.data.model.webview.WebViewResult
import com.code.app.R
import com.code.app.view.main.report.ReportManager
import io.reactivex.rxjava3.functions.Function
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.data.utils.DataUtils
import com.code.domain.app.model.ContentSelector
import com.google.gson.Gson
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Scheduler
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import logging.RxLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import stream.ScrapeCallable

class ContentScraper @Inject constructor(
    val context: Context,
    private val gson: Gson,
    val okHttpClient: OkHttpClient,
    val mapper: PinterestMediaMapper,
    private val webViewResultMapper: WebViewResultMapper,
    val ioScheduler: Scheduler,
    private val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    private val errorReport: ReportManager,
) {

    /**
     * Buffers up to Flowable.bufferSize() items when downstream falls behind, logging the URL on
     * overflow, and logs it again when the stream ends, fails or is cancelled.
     */
    private fun withErrorContext(flowable: Flowable<Any>, url: String): Flowable<Any> {
        return flowable
            .onBackpressureBuffer(Flowable.bufferSize()) { RxLogger.log(url) }
            .doFinally { RxLogger.log(url) }
    }

    /**
     * Items and errors reach onErrorResumeNext on postExecutionThread's scheduler, so the fallback
     * stream is subscribed from there; with throwError true the error goes straight to the
     * subscriber.
     */
    fun scrapWithFallback(url: String, selector: ContentSelector, parser: ContentParser, throwError: Boolean): Flowable<Any> {
        // The same holder goes to ScrapeAction and CancelAction, so a scraper stored in it during
        // the scrape is the one seen on cancel.
        val scrapper = Ref.ObjectRef<WebViewScrapper?>()
        val stopRef = Ref.BooleanRef()
        return Flowable
            .create<WebViewResult>(ScrapeCallable(ScrapeAction(this, scrapper, parser, url, stopRef)), BackpressureStrategy.BUFFER)
            .map<Any>(MediaFileMapper(this, parser))
            .doOnCancel(CancelAction(scrapper, 0))
            .observeOn(postExecutionThread.scheduler)
            .onErrorResumeNext { ex: Throwable ->
                if (throwError) Flowable.error(ex) else {
                    // Any error of a first attempt switches to the WebView path with
                    // withException set; an error there is passed on rather than retried.
                    withErrorContext(scrapWithWebView(url, selector, parser, true), url)
                }
            }
    }

    /**
     * The scraper is built and started at call time, not at subscription; a failure there becomes
     * an error stream, so the fallback below still applies.
     */
    fun scrapWithWebView(url: String, selector: ContentSelector, parser: ContentParser, withException: Boolean): Flowable<Any> {
        var scrapper: WebViewScrapper? = null
        val source: Flowable<String> = try {
            val webViewScrapper = WebViewScrapper(parser.watchResources)
            scrapper = webViewScrapper
            webViewScrapper.scrap(context, okHttpClient, url, parser, false)
        } catch (e: Throwable) {
            Flowable.error(e)
        }
        return source
            .doOnCancel { scrapper?.cancel() }
            .map(Function { result: String -> toWebViewResult(result) })
            .map<Any>(MediaFileMapper(this, parser))
            .onErrorResumeNext { ex: Throwable ->
                if (withException) Flowable.error(ex) else {
                    // Mirrors the fallback in scrapWithFallback: a first attempt's error, even a
                    // NetworkException, falls over to the other path once.
                    withErrorContext(scrapWithFallback(url, selector, parser, true), url)
                }
            }
    }

    /** A media URL the page gave, as a result titled with its file name. */
    private fun toWebViewResult(mediaUrl: String): WebViewResult = WebViewResult().apply {
        url = mediaUrl
        title = URLUtil.guessFileName(mediaUrl, null, null)
    }

    /**
     * Each urlConverter key is compiled as a regex and its matches are replaced by the value, in
     * map order, so a later rule sees the output of earlier ones; an empty map leaves the URL
     * unchanged.
     */
    fun applyUrlConverters(url: String, parser: ContentParser): String {
        var convertedUrl = url

        parser.urlConverter.forEach { convert ->
            convertedUrl = convertedUrl.replace(Regex(convert.key), convert.value)
        }

        return convertedUrl
    }

    /**
     * Starting at currentTry 0 allows one retry, because the recursive call passes 1; the last URL
     * is returned even when it still yields no id.
     */
    fun resolveUrl(inputUrl: String, pat: ContentSelector, currentTry: Int): String {
        var resolvedUrl: String
        RxLogger.log(inputUrl)
        try {
            val userAgent = context.getString(R.string.ad_webview_user_agent)
            resolvedUrl = resolveRedirect(inputUrl, userAgent)
        } catch (e: Throwable) {
            val userAgent = context.getString(R.string.ad_webview_user_agent)
            val request = Request.Builder()
                .url(inputUrl)
                .header("User-Agent", userAgent)
                .get()
                .build()
            try {
                okHttpClient.newCall(request).execute().use { response ->
                    // OkHttp follows redirects automatically, so response.request.url is the final destination
                    resolvedUrl = response.request.url.toString()
                }
            } catch (ex: IOException) {
                // Only this OkHttp failure escapes, with the input URL appended to the message.
                throw NetworkException(IOException("${ex.message ?: "Network error"} -> $inputUrl", ex))
            }
        }

        // Validate and retry logic
        val id = extractPostId(resolvedUrl, pat)

        // If the ID is invalid and we are allowed to retry, call again (Recursion)
        if (id.isNullOrEmpty() && currentTry < 1) {
            // isNullOrEmpty matters because extractPostId returns an empty id as is.
            return resolveUrl(inputUrl, pat, currentTry + 1)
        }

        return resolvedUrl
    }

    private fun resolveRedirect(inputUrl: String, userAgent: String): String {
        try {
            // With instanceFollowRedirects true the connection follows redirects itself, so
            // Location mostly remains only when it did not, such as a switch between http and
            // https.
            val client = URL(inputUrl).openConnection() as HttpURLConnection
            client.instanceFollowRedirects = true
            client.setRequestProperty("User-Agent", userAgent)
            // Use the Location header, falling back to the final URL
            val location = try {
                client.connect()
                client.getHeaderField("Location") ?: client.url.toString()
            } finally {
                client.disconnect()
            }

            // A plain Exception, not an IOException, so it skips the catch below and reaches
            // resolveUrl's fallback.
            if (location == inputUrl || location.contains("api.pinterest.com")) {
                throw Exception("URL redirect was not success $inputUrl")
            }

            return location
        } catch (ex: IOException) {
            throw NetworkException(IOException("${ex.message ?: "Network error"} -> $inputUrl", ex))
        }
    }

    companion object {
        @JvmStatic
        fun extractPostId(url: String, pat: ContentSelector): String? {
            val matchResults = (pat.pat?.patPostId ?: ".*/pin/([^#&?/]*).*").toRegex().find(url)
            val postId = if (matchResults?.groups?.get(1)?.value == null) null else matchResults.groups[1]?.value

            return when {
                // An empty id counts as all digits and comes back empty; with patlv2,
                // some-title--98765 gives 98765 and no match gives null.
                postId == null || postId.all { it.isDigit() } -> postId
                (pat.patlv2) == true -> (pat.pat?.patPostIdLevel2 ?: ".*--(\\d+).*").toRegex().find(postId)?.groups?.get(1)?.value
                else -> postId
            }
        }
    }
}
