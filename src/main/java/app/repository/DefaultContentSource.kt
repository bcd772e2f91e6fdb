package app.repository

import config.ContentSelectorCache
import domain.ContentRepository
import app.holder.PayloadHolder
import runner.ContentRunnable
import app.scrape.ContentScraper
import stream.ScrapeRunner

/**
 * Delegates everything to ContentRunnable and PayloadHolder with the cached config, with no
 * connectivity check.
 */
class DefaultContentSource(val dataStore: ContentScraper) : ContentRepository {
    override fun fetchContent(url: String): ka.a_2<*> =
        ScrapeRunner.create(ContentRunnable(5, ContentSelectorCache.appConfig, dataStore)).f(PayloadHolder(14, dataStore, url))
}
