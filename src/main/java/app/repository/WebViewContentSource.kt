/*
 * Scrapes content for a url through a WebViewScrapper configured from a ContentSelector obtained
 * for the url. When none is returned, a fallback is built from the service the factory creates for
 * that url. Selector fields are copied into a ContentParser, with defaults filled in for missing
 * collections, delays and page-event names. After a connectivity check, a post id found in the url
 * may pre-seed the result reference that ScrapeJob shares. The job then runs inside
 * Flowable.create on the main thread: its results are mapped, cancellation stops the scrapper, and
 * failures go through a TaggedHolder retry policy.
 */
package app.repository

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector

import app.config.ContentSelectorCache
import app.network.errors.NetworkException

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.operators.observable.h_2

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import app.scrape.ScrapeJob
import app.scrape.ScrapperCancelTask
import app.scrape.ServiceFactory
import app.bridge.DispatchWrapper
import app.scrape.NestedStringMapTypeTokenO as UrlConverterExtraTypeToken
import app.scrape.StringMapTypeTokenV as UrlConverterTypeToken
import app.scrape.StringListTypeTokenU as UrlErrorsTypeToken
import app.scrape.StringListTypeTokenL as WatchResourcesTypeToken
import app.util.isNetworkConnected
import com.bumptech.glide.e_2
import logging.RxLogger
import app.wrapper.TaggedHolder
import org.reactivestreams.Publisher
import stream.ScrapeCallable

class WebViewContentSource(val dataStore: ServiceFactory) : ContentRepository {
    override fun fetchContent(url: String): Flowable<*> {
        val dataUtils = dataStore.dataUtils
        val appConfig = ContentSelectorCache.config
        val selector = dataStore.createService(url)
        val context = dataStore.context
        // When e_2.k yields null, the fallback selector takes its ws and wr from the url's
        // service, leaves parser and wsjn empty, turns ads off and turns useUAPC on.
        val contentSelector = e_2.k(context, appConfig, url) ?: run {
            ContentSelector().apply {
                parser = ""
                ws = selector.defaultWebViewScript()
                wsjn = ""
                wr = selector.defaultWatchResources()
                allowAds = false
                useUAPC = true
            }
        }
        // A second service is created for the same url. It supplies the default webview script
        // whenever the selector's ws is empty.
        val scriptSelector = dataStore.createService(url)
        val parser = ContentParser().apply {
            script = h_2.m(contentSelector.parser, null, null)
            webviewScript = h_2.m(
                if (contentSelector.ws.isEmpty()) scriptSelector.defaultWebViewScript() else contentSelector.ws, null, null)
            webViewScriptJson = h_2.m(
                if (contentSelector.wsjn.isNullOrEmpty()) "" else contentSelector.wsjn, null, null)
            blacklistFiles = contentSelector.bl
            blacklistJsonFiles = contentSelector.bljn
            urlErrors = dataUtils.deserialize(h_2.m(contentSelector.erls, null, null), UrlErrorsTypeToken().type) ?: ArrayList()
            watchResources = dataUtils.deserialize(h_2.m(contentSelector.wr, null, null), WatchResourcesTypeToken().type) ?: ArrayList()
            urlConverter = dataUtils.deserialize(h_2.m(contentSelector.cv, null, null), UrlConverterTypeToken().type) ?: HashMap()
            // cvEx is optional. When it is null, h_2.m and deserialize are skipped and an empty
            // map is used.
            urlConverterExtra = contentSelector.cvEx?.let { dataUtils.deserialize(h_2.m(it, null, null), UrlConverterExtraTypeToken().type) } ?: HashMap()
            useWSPageEvent = contentSelector.useWSPE
            useWSJNPageEvent = contentSelector.useWSJNPE
            // With no jnpes list in the selector, the page events default to "cv" and "pf".
            useWSJNPageEvents = contentSelector.jnpes ?: listOf("cv", "pf")
            useUAPC = contentSelector.useUAPC
            uapc = contentSelector.uapc
            uamob = contentSelector.uamob
            allowAds = contentSelector.allowAds
            // Null delays default to 3000 for wsDelay and 500 for wsjnDelay.
            wsDelay = contentSelector.wsDla ?: 3000L
            wsjnDelay = contentSelector.wsjnDla ?: 500L
            vidato = contentSelector.vidato
        }
        // This throws synchronously before the stream is built, just as the Instagram webview path
        // does.
        if (!context.isNetworkConnected()) {
            throw NetworkException("Network is not connected")
        }
        RxLogger.log(url)
        val scrapper = WebViewScrapper(parser.watchResources)
        val isCanceled = AtomicBoolean(false)
        val refWebViewResult = Ref.ObjectRef<WebViewResult?>()
        val patPostId = contentSelector.pat?.patPostId
        // the post id may already be part of the url
        val postId: String? = patPostId?.let { Regex(it).find(url) }?.groups?.get(1)?.value
        // For example, a patPostId of "/posts/(\d+)" and a url ending in "/posts/42" give postId
        // "42", which is stored as the id of a new WebViewResult before the job starts. A missing
        // pattern, no match or an empty group leaves the reference null.
        if (!postId.isNullOrEmpty()) {
            refWebViewResult.element = WebViewResult().apply { id = postId }
        }
        // Unlike ScrapeSubscriber on the Instagram path, ScrapeJob also receives the full
        // contentSelector.
        val job = ScrapeJob(scrapper, dataStore, url, parser, refWebViewResult, contentSelector, isCanceled)
        val source = Flowable.create(ScrapeCallable(job, 0), BackpressureStrategy.LATEST)
        val mapped = source.map(DispatchWrapper(dataStore.webViewResultMapper, 16))
        val guarded = mapped.doOnCancel(ScrapperCancelTask(scrapper, 1))
        // Retries resubscribe to the same job, so the scrapper, the cancel flag and the result
        // reference are reused. This includes any seeded post id and anything written into the
        // reference before the failure.
        return guarded.subscribeOn(AndroidSchedulers.mainThread()).retryWhen { TaggedHolder(dataStore, 22).apply(it) as Publisher<*> }
    }
}
