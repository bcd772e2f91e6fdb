/*
 * Adapts a callback-driven WebView scrape into a Flowable of results. On subscription it checks
 * connectivity, stores a new WebViewScrapper in the shared holder and starts it with a
 * ScrapeResultHandler that shares the caller's Ref holders. Each callback emits its result if
 * there is one, then ends the stream with tryOnError on an error or with onComplete when done.
 */
package app.scrape

import app.network.errors.NetworkException
import app.util.isNetworkConnected
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import kotlin.jvm.internal.Ref
import logging.RxLogger

class ScrapeOnSubscribe(
    private val repository: TwitchWebSession,
    private val scrapperHolder: Ref.ObjectRef<WebViewScrapper?>,
    private val url: String,
    private val parser: ContentParser,
    private val resultRef: Ref.ObjectRef<WebViewResult?>,
    private val stopRef: Ref.BooleanRef,
    private val itemRef: Ref.ObjectRef<String?>,
    private val completeRef: Ref.BooleanRef,
) : FlowableOnSubscribe<WebViewResult> {
    override fun subscribe(resultEmitter: FlowableEmitter<WebViewResult>) {
        RxLogger.log(url)
        if (!repository.context.isNetworkConnected()) {
            // Thrown inside the subscribe of Flowable.create, this reaches the subscriber as
            // onError instead of escaping to the caller.
            throw NetworkException("Network is not connected")
        }
        // Stored before scrap starts, so other code that holds the same Ref can cancel it.
        scrapperHolder.element = WebViewScrapper()
        scrapperHolder.element?.scrap(
            context = repository.context,
            url = url,
            contentParser = parser,
            callback = ScrapeResultHandler(
                viewModel = repository,
                resultRef = resultRef,
                parser = parser,
                foundMedia = stopRef,
                resultEmitter = { result, error, done ->
                    if (result != null) resultEmitter.onNext(result)
                    if (error != null) resultEmitter.tryOnError(error) else if (done) resultEmitter.onComplete()
                },
                errorUrl = itemRef,
                pageNotFound = completeRef,
            ),
        )
    }
}
