package app.scrape

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import errors.SkippableException
import failures.ExternalSource
import na.d_2
import notices.MessageException

class ErrorFallbackMapper(
    @JvmField val allowHtml: Boolean,
    @JvmField val scraper: ContentScraper,
    @JvmField val pageUrl: String,
    @JvmField val selector: ContentSelector,
    @JvmField val parser: ContentParser,
    @JvmField val kind: Int
) : d_2<Throwable, ka.a_2<*>> {

    override fun apply(error: Throwable): ka.a_2<*> {
        error.message
        io.reactivex.rxjava3.internal.operators.observable.a_2.g(*arrayOfNulls<Any>(0))

        // These errors, or any error when allowHtml is false, go to ka.a_2.d; SkippableException
        // becomes MessageException with its message or empty.
        return if (error is ExternalSource || error is SkippableException || !allowHtml) {
            ka.a_2.d((error as? SkippableException)?.let {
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
