package app.scrape

import app.holder.MultiRouter
import com.code.data.model.pinterest.PinterestResponse
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * The pin page step of the Pinterest scrape (MultiTypeHolder kind 3, flatMap): the JSON that the page
 * script gives is read as a PinterestResponse, and MultiRouter maps it to the pin's MediaFile.
 */
class PinJsonFunction(
    parser: ContentParser,
    val scraper: ContentScraper,
    val url: String,
    val selector: ContentSelector,
    val kind: Int
) : Function<String, Publisher<Any>> {

    override fun apply(json: String): Publisher<Any> {
        // A malformed page JSON throws here and goes to the retry and fallback of the stream.
        val response = scraper.dataUtils.deserialize(json, PinterestResponse::class.java)
        return MultiRouter(scraper, url, selector, url, kind).apply(response) as Publisher<Any>
    }
}
