/*
 * Maps each URL string to RxTasks.create of a g_2 given 6, the scraper and that string.
 */
package app.scrape

import app.runner.g_2
import na.d_2
import rx.RxTasks

class UrlLoadMapper(@JvmField val scraper: ContentScraper) : d_2<String, Any> {
    override fun apply(urls: String): Any {
        return RxTasks.create(g_2(6, scraper, urls))
    }
}
