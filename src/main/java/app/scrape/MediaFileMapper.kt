/*
 * Converts one WebViewResult into a MediaFile, running its URL through the scraper's URL
 * converters for this parser and keeping its thumb.
 */
package app.scrape

import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.functions.Function

class MediaFileMapper(@JvmField val scraper: ContentScraper, @JvmField val parser: ContentParser) : Function<WebViewResult, MediaFile> {
    override fun apply(item: WebViewResult): MediaFile {
        val file = MediaFile.forUrl(scraper.applyUrlConverters(item.url, parser), item.thumb)
        // Dots become spaces, so "my.clip" gives "my clip"; a null title gives an empty string.
        file.title = item.title?.let {
            it.replace(".", " ")
        } ?: ""
        return file
    }
}
