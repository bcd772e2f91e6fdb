package app.dispatch

import app.download.db.MultiTypeHolder
import app.scrape.TwitchWebSession
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * TwitchSelectorScrape's name for the Twitch step that runs after its login: MultiTypeHolder's else
 * branch (kind 4) looks the clip or video up in the Twitch API, then scrapes the page.
 */
@Suppress("FunctionName", "UNCHECKED_CAST")
fun ContentScrapeFunction(
    session: TwitchWebSession,
    url: String,
    selector: ContentSelector,
    parser: ContentParser,
): Function<Boolean, Publisher<Any>> =
    MultiTypeHolder(session, url, selector, parser, 4) as Function<Boolean, Publisher<Any>>
