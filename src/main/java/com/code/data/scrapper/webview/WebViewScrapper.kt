package com.code.data.scrapper.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import app.network.errors.NetworkException
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.adblock.AdBlockWebViewClient
import com.code.data.scrapper.adblock.PageEvent
import com.google.gson.JsonParser
import exceptions.MediaNotFoundException
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import logging.RxLogger
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads a page in an off-screen WebView and reports what the selector finds there: each loaded
 * resource matching [watchResources] (event onLoadResource) and the output of the parser's scripts
 * (a media URL or a JSON list of results) run on the page events. Reports go to the callback as
 * (result, page URL, event, isLast) on a worker thread, in order; the last one is
 * ("", page URL, "onPageFinished", true), after the scripts had their time, or at the latest
 * [TIMEOUT_MS] after the start.
 */
class WebViewScrapper(private val watchResources: List<String> = emptyList()) {
    private val main = Handler(Looper.getMainLooper())
    // One ordered worker whose thread ends when idle, so a scrapper can run again (the sources retry with it).
    private val worker: ExecutorService = ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, LinkedBlockingQueue()) { r ->
        Thread(r, "WebViewScrapper").apply { isDaemon = true }
    }
    private var webView: WebView? = null

    /** The current run has ended (or none started). */
    @Volatile
    private var done = false

    @Volatile
    private var cancelled = false

    fun scrap(context: Context, url: String, contentParser: ContentParser, callback: (String, String, String, Boolean) -> Unit) {
        onMain { start(context, url, contentParser, callback, null) }
    }

    /**
     * The results as a stream, completed after the last report (a MediaNotFoundException when
     * there was none). With [json] the page is fetched
     * through [client] first and its HTML handed to the WebView, so the JSON script reads what the
     * server rendered.
     */
    fun scrap(context: Context, client: OkHttpClient, url: String, contentParser: ContentParser, json: Boolean): Flowable<String> =
        Flowable.create({ emitter ->
            cancelled = false
            emitter.setCancellable { cancel() }
            var found = 0
            val callback: (String, String, String, Boolean) -> Unit = { result, pageUrl, _, isLast ->
                if (result.isNotEmpty()) {
                    found++
                    emitter.onNext(result)
                }
                // A page that gave nothing ends in an error, so the caller's fallback and message run.
                if (isLast && found == 0) emitter.tryOnError(MediaNotFoundException("No media found on $pageUrl"))
                else if (isLast) emitter.onComplete()
            }
            if (!json) {
                scrap(context, url, contentParser, callback)
            } else {
                worker.execute {
                    try {
                        val request = Request.Builder().url(url).apply { userAgent(contentParser)?.let { header("User-Agent", it) } }.build()
                        val html = client.newCall(request).execute().use { it.body?.string() ?: "" }
                        onMain { start(context, url, contentParser, callback, html) }
                    } catch (e: IOException) {
                        emitter.tryOnError(NetworkException(e))
                    }
                }
            }
        }, BackpressureStrategy.BUFFER)

    fun cancel() {
        cancelled = true
        done = true
        onMain { destroy() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun start(context: Context, url: String, parser: ContentParser, callback: (String, String, String, Boolean) -> Unit, html: String?) {
        if (cancelled || webView != null) return
        done = false
        val view = WebView(context.applicationContext)
        webView = view
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.mediaPlaybackRequiresUserGesture = !parser.vidato
        userAgent(parser)?.let { view.settings.userAgentString = it }
        view.webViewClient = object : AdBlockWebViewClient() {
            override val isAllowAds = parser.allowAds

            override fun onLoadResource(v: WebView, resource: String) {
                if (isWatched(resource, parser)) report(callback, resource, v.url ?: url, PageEvent.LOAD_RESOURCE)
            }

            override fun onPageCommitVisible(v: WebView, pageUrl: String) = onPageEvent(v, parser, callback, PageEvent.COMMIT_VISIBLE, pageUrl)

            override fun onPageFinished(v: WebView, pageUrl: String) = onPageEvent(v, parser, callback, PageEvent.FINISHED_LOAD, pageUrl)
        }
        main.postDelayed({ finish(callback, webView?.url ?: url) }, TIMEOUT_MS)
        if (html != null) view.loadDataWithBaseURL(url, html, "text/html", "utf-8", url) else view.loadUrl(url)
    }

    private fun onPageEvent(view: WebView, parser: ContentParser, callback: (String, String, String, Boolean) -> Unit, event: PageEvent, pageUrl: String) {
        if (done) return
        // The selector's parser script holds what its other scripts build on.
        if (parser.script.isNotEmpty()) view.evaluateJavascript(parser.script, null)
        val wsDelay = parser.wsDelay ?: 0L
        val wsjnDelay = parser.wsjnDelay ?: 0L
        if (parser.webviewScript.isNotEmpty() && (parser.useWSPageEvent || event == PageEvent.FINISHED_LOAD)) {
            main.postDelayed({ evaluate(view, parser.webviewScript, parser.blacklistFiles, callback, event) }, wsDelay)
        }
        val jsonOnEvent = if (parser.useWSJNPageEvent) parser.useWSJNPageEvents.any { matches(it, event) } else event == PageEvent.FINISHED_LOAD
        if (parser.webViewScriptJson.isNotEmpty() && jsonOnEvent) {
            main.postDelayed({ evaluate(view, parser.webViewScriptJson, parser.blacklistJsonFiles, callback, event) }, wsjnDelay)
        }
        if (event == PageEvent.FINISHED_LOAD) {
            main.postDelayed({ finish(callback, webView?.url ?: pageUrl) }, maxOf(wsDelay, wsjnDelay) + SETTLE_MS)
        }
    }

    private fun evaluate(view: WebView, script: String, blacklist: String?, callback: (String, String, String, Boolean) -> Unit, event: PageEvent) {
        if (done) return
        view.evaluateJavascript(script) { raw ->
            val result = decode(raw)
            if (result.isNotEmpty() && !isListed(result, blacklist)) report(callback, result, view.url ?: "", event)
        }
    }

    private fun report(callback: (String, String, String, Boolean) -> Unit, result: String, pageUrl: String, event: PageEvent) {
        if (done) return
        worker.execute { deliver(callback, result, pageUrl, event.title, false) }
    }

    private fun finish(callback: (String, String, String, Boolean) -> Unit, pageUrl: String) {
        if (done) return
        done = true
        destroy()
        worker.execute { deliver(callback, "", pageUrl, PageEvent.FINISHED_LOAD.title, true) }
    }

    private fun deliver(callback: (String, String, String, Boolean) -> Unit, result: String, pageUrl: String, event: String, isLast: Boolean) {
        try {
            callback(result, pageUrl, event, isLast)
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }
    }

    private fun destroy() {
        main.removeCallbacksAndMessages(null)
        webView?.let {
            it.stopLoading()
            it.destroy()
        }
        webView = null
    }

    private fun isWatched(resource: String, parser: ContentParser): Boolean =
        watchResources.any { isListed(resource, it) } && !isListed(resource, parser.blacklistFiles)

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    companion object {
        const val TIMEOUT_MS = 30_000L
        private const val SETTLE_MS = 1_000L

        private fun userAgent(parser: ContentParser): String? =
            (if (parser.useUAPC) parser.uapc else parser.uamob)?.takeIf { it.isNotEmpty() }

        /** A pattern lists a text when the text holds it, or when it is a regex found in the text. */
        private fun isListed(text: String, pattern: String?): Boolean {
            if (pattern.isNullOrEmpty()) return false
            return text.contains(pattern) || runCatching { Regex(pattern).containsMatchIn(text) }.getOrDefault(false)
        }

        /** Page events are named in selectors by title, enum name or initials ("cv", "pf"). */
        private fun matches(name: String, event: PageEvent): Boolean =
            PageEvent.fromString(name) == event || when (event) {
                PageEvent.COMMIT_VISIBLE -> name == "cv"
                PageEvent.FINISHED_LOAD -> name == "pf"
                PageEvent.DOM_LOADED -> name == "dl"
                PageEvent.LOAD_RESOURCE -> name == "lr"
                PageEvent.GENERAL -> name == "we"
            }

        /** evaluateJavascript hands back the value as JSON: a string comes quoted, nothing as "null". */
        private fun decode(raw: String?): String {
            if (raw == null || raw == "null" || raw == "undefined") return ""
            return runCatching {
                val value = JsonParser.parseString(raw)
                if (value.isJsonPrimitive) value.asString else raw
            }.getOrDefault(raw)
        }
    }
}
