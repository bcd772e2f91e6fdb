/*
 * The work runs in call(), not when the object is built. It takes the selector cached in the app
 * config, or a default ContentSelector, and copies its scripts, flags, user-agent values, delays
 * and JSON-decoded collections into a new ContentParser. It returns the parser paired with the
 * selector it came from.
 */
package runner

import app.scrape.ContentScraper
import app.scrape.StringListTypeTokenD2
import app.scrape.StringListTypeTokenM
import app.scrape.StringMapTypeTokenN
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.internal.operators.observable.h_2
import java.util.concurrent.Callable

/**
 * The Pinterest selector (the cached one or an empty default) and the parser built from it, as
 * the pair the scrape step takes.
 */
class ContentRunnable(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val config: AppConfig,
    private val scraper: ContentScraper,
) : Callable<Pair<ContentSelector, ContentParser>> {
    override fun call(): Pair<ContentSelector, ContentParser> {
        // With no cached selector, the parser is built from a default selector's field values.
        val selector = config.pis ?: ContentSelector()
        val dataUtils = scraper.dataUtils
        val parser = ContentParser().apply {
            script = h_2.m(selector.parser, null, null)
            webviewScript = h_2.m(selector.ws, null, null)
            webViewScriptJson = h_2.m(selector.wsjn, null, null)
            // DataUtils decodes these three JSON strings into string lists or a string map; a null
            // result becomes an empty collection, so the parser never holds null for them.
            urlErrors = dataUtils.deserialize(h_2.m(selector.erls, null, null), StringListTypeTokenM().type) ?: ArrayList()
            watchResources = dataUtils.deserialize(h_2.m(selector.wr, null, null), StringListTypeTokenD2().type) ?: ArrayList()
            urlConverter = dataUtils.deserialize(h_2.m(selector.cv, null, null), StringMapTypeTokenN().type) ?: HashMap()
            // The blacklists, flags, user-agent values and delays are copied as they are, nulls
            // included.
            blacklistFiles = selector.bl
            blacklistJsonFiles = selector.bljn
            useWSPageEvent = selector.useWSPE
            useWSJNPageEvent = selector.useWSJNPE
            // With no cached event list, the parser gets the two-item list "cv", "pf".
            useWSJNPageEvents = selector.jnpes ?: listOf("cv", "pf")
            useUAPC = selector.useUAPC
            uapc = selector.uapc
            uamob = selector.uamob
            allowAds = selector.allowAds
            wsDelay = selector.wsDla
            wsjnDelay = selector.wsjnDla
            vidato = selector.vidato
        }
        return Pair(selector, parser)
    }
}
