/*
 * Wraps a WebViewScrapper call as a function that takes a result emitter. Each call starts a
 * scrape of the stored url and passes the scrapper's callback to a ScrapeResultHandler built from
 * this job's state.
 */
package app.scrape

import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean
import com.code.data.model.webview.WebViewResult

internal class ScrapeJob(
    private val scrapper: WebViewScrapper,
    private val host: ServiceFactory,
    private val url: String,
    private val parser: ContentParser,
    private val resultRef: Ref.ObjectRef<WebViewResult?>,
    private val selector: ContentSelector,
    private val foundMedia: AtomicBoolean,
) : Function1<Function3<WebViewResult?, Throwable?, Boolean, Unit>, Unit> {

    /**
     * resultRef and foundMedia are passed on as the same objects, so what the handler records in
     * them is seen by every holder of this job.
     */
    override fun invoke(resultEmitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>) {
        scrapper.scrap(
            host.context,
            url,
            parser,
            ScrapeResultHandler(
                host = host,
                url = url,
                parser = parser,
                resultRef = resultRef,
                selector = selector,
                foundMedia = foundMedia,
                resultEmitter = resultEmitter,
            ),
        )
    }
}
