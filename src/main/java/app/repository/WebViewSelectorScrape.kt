package app.repository

import app.functions.ScrapeResultFunction
import app.interactor.ContentRepository
import app.schedulers.SchedulerProvider
import app.scrape.ScrapeAction
import app.scrape.ScrapperCancelTask
import app.scrape.StringListTypeTokenV
import app.scrape.StringMapTypeTokenW
import app.scrape.WebResultToMediaFileMapper
import app.scrape.WebViewDependencies
import app.selector.ContentSelectorCache
import app.stream.OnSubscribeAdapter
import app.support.ReactiveStream
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.internal.operators.flowable.H
import io.reactivex.rxjava3.internal.operators.observable.h_2
import kotlin.jvm.internal.s_2

class WebViewSelectorScrape(@JvmField val dataStore: WebViewDependencies) : ContentRepository {
    override fun load(key: String): ReactiveStream<*> {
        val dataOS = dataStore.dataUtils
        // Without a cached tws selector, a minimal selector is built. Its parser, ws and cv are
        // empty, ads are off and useUAPC is on.
        val contentSelector =
            ContentSelectorCache.current.tws ?: ContentSelector().apply {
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
            // Null deserialization results fall back to empty collections, so the fields read
            // below are never null.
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
            // Unlike the Twitch path, the delays are copied with no default, so a null in the
            // selector stays null here.
            wsDelay = contentSelector.wsDla
            wsjnDelay = contentSelector.wsjnDla
            vidato = contentSelector.vidato
        }
        // The scrapper is built from watchResources, so that field must already be set by the
        // apply block above.
        return WebViewScrapper(contentParser.watchResources).let { miniview ->
            // Shared holder handed to the scrape action
            val scrapeRef = s_2()
            val scrape = ReactiveStream.create(
                OnSubscribeAdapter(ScrapeAction(dataStore, miniview, key, contentParser, scrapeRef)),
                5
            )
            val mapped = H(scrape, WebResultToMediaFileMapper(dataStore, contentParser), 1)
            // ScrapperCancelTask receives the same WebViewScrapper instance that ScrapeAction
            // drives.
            val cancellable: ReactiveStream<*> =
                io.reactivex.rxjava3.internal.operators.flowable.k_2(mapped, ScrapperCancelTask(miniview))
            // The whole chain, scrape, mapping and cancel hook, is subscribed on the scheduler
            // from SchedulerProvider before ScrapeResultFunction is applied.
            H(cancellable.scheduleOn(SchedulerProvider.scheduler()), ScrapeResultFunction(dataStore), 0)
        }
    }
}
