package app.scrape

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import exceptions.ExternalSource
import exceptions.MessageException
import exceptions.SkippableException
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import logging.RxLogger

class ErrorFallbackMapper(
    @JvmField val allowHtml: Boolean,
    @JvmField val scraper: ContentScraper,
    @JvmField val pageUrl: String,
    @JvmField val selector: ContentSelector,
    @JvmField val parser: ContentParser,
    @JvmField val kind: Int
) : Function<Throwable, Flowable<*>> {

    /** The argument order of the Pinterest pin scrape (MultiTypeHolder kind 3): retries with scrapWithFallback. */
    constructor(selector: ContentSelector, scraper: ContentScraper, pageUrl: String, parser: ContentParser) :
        this(true, scraper, pageUrl, selector, parser, 0)

    override fun apply(error: Throwable): Flowable<*> {
        RxLogger.log(error.message)

        // These errors, or any error when allowHtml is false, go to Flowable.error; SkippableException
        // becomes MessageException with its message or empty.
        return if (error is ExternalSource || error is SkippableException || !allowHtml) {
            Flowable.error<Any>((error as? SkippableException)?.let {
                MessageException(it.message ?: "")
            } ?: error)
        } else {
            // Otherwise kind 0 retries with scrapWithFallback and any other kind with
            // scrapWithWebView.
            when (kind) {
                0 -> scraper.scrapWithFallback(pageUrl, selector, parser, false)
                else -> scraper.scrapWithWebView(pageUrl, selector, parser, false)
            }
        }
    }
}
