package app.holder

import app.download.PinMediaLoader
import app.scrape.ContentScraper
import com.code.data.model.pinterest.PinterestResponse
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * The app's role of one R8-merged class (its library roles are in MultiRouter.library.kt, out of
 * the build): maps a PinterestResponse to the pin's media, the four slots holding scraper, url,
 * selector and video id.
 */
class MultiRouter : Function<Any, Any> {
    @JvmField
    val kind: Int

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    @JvmField
    var primary: Any? = null

    @JvmField
    var extra: Any? = null

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.primary = first
        this.secondary = second
        this.tertiary = third
        this.extra = fourth
    }

    override fun apply(value: Any): Any {
        val response: PinterestResponse = value as PinterestResponse
        val scraper: ContentScraper = primary as ContentScraper
        val url: String? = secondary as String?
        val selector: ContentSelector? = tertiary as ContentSelector?
        val videoId: String? = extra as String?
        val loader = PinMediaLoader(
            scraper,
            url,
            selector,
            videoId,
            response,
            1
        )
        return Flowable.fromCallable<Any> { loader.invoke()!! }
    }
}
