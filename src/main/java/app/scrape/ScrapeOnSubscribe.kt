package app.scrape

import app.error.NetworkException
import app.log.RxLogger
import app.util.AppUtils
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import kotlin.jvm.internal.Ref

class ScrapeOnSubscribe(
    private val repository: TwitchWebSession,
    private val scrapperHolder: Ref.ObjectRef<WebViewScrapper?>,
    private val url: String,
    private val parser: ContentParser,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val stopRef: Ref.BooleanRef,
    private val itemRef: Ref.ObjectRef<Any?>,
    private val completeRef: Ref.BooleanRef,
) : (Ia.q<Any?>) -> Unit {
    override fun invoke(resultEmitter: Ia.q<Any?>) {
        RxLogger.log()
        // When offline, this throws before any WebView is created.
        if (!AppUtils.isNetworkConnected(repository.context)) {
            throw NetworkException("Network is not connected")
        }
        // The scrapper sits in the shared holder so its owner can cancel it. Results flow through
        // ResultHandler into the shared refs and the emitter.
        scrapperHolder.element = WebViewScrapper()
        scrapperHolder.element?.scrap(
            context = repository.context,
            url = url,
            contentParser = parser,
            callback = ResultHandler(
                repository = repository,
                resultRef = resultRef,
                parser = parser,
                stopRef = stopRef,
                emitter = resultEmitter,
                itemRef = itemRef,
                completeRef = completeRef,
            ),
        )
    }
}
