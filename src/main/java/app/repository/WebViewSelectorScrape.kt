/*
 * Scrapes a key through a WebView: it builds a ContentParser from the cached tws selector, or from
 * a built-in default when none is cached. The WebViewScrapper, the parser and a shared BooleanRef
 * go to ScrapeAction, which is wrapped by ScrapeCallable as the source of a Flowable. Emissions
 * are mapped by MediaFileMapper2. Cancellation reaches ScrapperCancelTask with the same scrapper.
 * Subscription happens on the Android main thread, and failures are routed to TaggedHolder for
 * retry.
 */
package app.repository

import app.config.ContentSelectorCache
import app.scrape.AppDependencies
import app.scrape.MediaFileMapper2
import app.scrape.ScrapeAction
import app.scrape.ScrapperCancelTask
import app.scrape.StringListTypeTokenV
import app.scrape.StringMapTypeTokenW
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import app.wrapper.TaggedHolder
import org.reactivestreams.Publisher
import stream.ScrapeCallable
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.internal.operators.observable.h_2
import kotlin.jvm.internal.Ref

class WebViewSelectorScrape(@JvmField val dataStore: AppDependencies) : ContentRepository {
    override fun fetchContent(key: String): Flowable<*> {
        val dataOS = dataStore.dataUtils
        val contentSelector =
            ContentSelectorCache.config.tws ?: ContentSelector().apply {
                parser = ""
                ws = ""
                wr = "9T/g4v26hKGTdJHzqjlAJg=="
                cv = ""
                allowAds = false
                useUAPC = true
            }
        val contentParser = ContentParser()
        contentParser.apply {
            script = h_2.m(contentSelector.parser, null, null)
            webviewScript = h_2.m(contentSelector.ws, null, null)
            watchResources = dataOS.deserialize(
                h_2.m(contentSelector.wr, null, null),
                StringListTypeTokenV().type
            ) ?: ArrayList()
            urlConverter = dataOS.deserialize(
                h_2.m(contentSelector.cv, null, null),
                StringMapTypeTokenW().type
            ) ?: HashMap()
            useUAPC = contentSelector.useUAPC
            uapc = contentSelector.uapc
            uamob = contentSelector.uamob
            allowAds = contentSelector.allowAds
            // These delays are copied as they are, so a null here stays null rather than taking
            // the 3000/500 ms defaults used by the Twitch repository.
            wsDelay = contentSelector.wsDla
            wsjnDelay = contentSelector.wsjnDla
            vidato = contentSelector.vidato
        }
        // The parser must be filled before this point, because its watchResources list is passed
        // to the scrapper's constructor.
        return WebViewScrapper(contentParser.watchResources).let { miniview ->
            // Shared holder handed to the scrape action
            val scrapeRef = Ref.BooleanRef()
            val scrape = Flowable.create(
                ScrapeCallable(ScrapeAction(dataStore, miniview, key, contentParser, scrapeRef, 2)),
                BackpressureStrategy.LATEST
            )
            val mapped = scrape.map(MediaFileMapper2(dataStore, contentParser))
            // On cancel, the same scrapper instance used by ScrapeAction is handed to
            // ScrapperCancelTask.
            val cancellable = mapped.doOnCancel(ScrapperCancelTask(miniview, 0))
            // The whole chain, scrape, mapping and cancel hook, is subscribed on the main thread
            // (the WebView's) before the retry handler is applied.
            cancellable.subscribeOn(AndroidSchedulers.mainThread()).retryWhen { TaggedHolder(dataStore, 22).apply(it) as Publisher<*> }
        }
    }
}
