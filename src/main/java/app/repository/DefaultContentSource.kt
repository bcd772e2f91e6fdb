/*
 * Builds the content stream by running a ContentRunnable over the cached selector config inside a
 * callable, then flat-mapping its result through a PayloadHolder bound to the url.
 */
package app.repository

import app.config.ContentSelectorCache
import app.holder.PayloadHolder
import runner.ContentRunnable
import app.scrape.ContentScraper
import io.reactivex.rxjava3.core.Flowable
import org.reactivestreams.Publisher

class DefaultContentSource(val dataStore: ContentScraper) : ContentRepository {
    override fun fetchContent(url: String): Flowable<*> =
        Flowable.fromCallable(ContentRunnable(5, ContentSelectorCache.config, dataStore)).flatMap { PayloadHolder(14, dataStore, url).apply(it) as Publisher<*> }
}
