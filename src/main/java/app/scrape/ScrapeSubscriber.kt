/*
 * Starts one scrapper run for url when invoked with an emitter, wrapping that emitter in a
 * ScrapeResultHandler2 that receives every scrapper callback.
 */
package app.scrape

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts the scrapper for a single service attempt and routes its
 * callbacks to a [ScrapeResultHandler2].
 */
class ScrapeSubscriber(
    val scrapper: WebViewScrapper,
    val dependencies: ScrapeDependencies,
    val url: String,
    val parser: ContentParser,
    val firstResult: Ref.ObjectRef<WebViewResult?>,
    val hasResults: AtomicBoolean
) : Function1<(WebViewResult?, Throwable?, Boolean) -> Unit, Unit> {

    override fun invoke(resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit) {
        // firstResult and hasResults are shared references, so the handler's updates are visible
        // to whoever created this subscriber.
        scrapper.scrap(
            dependencies.context, url, parser,
            ScrapeResultHandler2(parser, dependencies, url, firstResult, hasResults, resultEmitter)
        )
    }
}
