package app.dispatch

import android.util.Base64
import app.scrape.CancelAction
import app.scrape.HlsFunction
import app.scrape.ScrapeOnSubscribe
import app.scrape.TwitchWebSession
import app.webview.mapper.WebViewResultMapper
import com.code.data.model.twitch.TwitchVideo
import com.code.data.model.twitch.TwitchVideoResponse
import com.code.data.model.webview.WebViewResult
import com.code.data.net.TwitchAPI
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import logging.RxLogger

/**
 * After login: looks the clip or video up in the Twitch API, then scrapes the page in a WebView
 * for its media, seeded with what the API told (title, thumbnail).
 */
class ContentScrapeFunction(
    private val session: TwitchWebSession,
    private val url: String,
    private val selector: ContentSelector,
    private val parser: ContentParser,
) : Function<Boolean, Flowable<MediaFile>> {

    override fun apply(loggedIn: Boolean): Flowable<MediaFile> {
        val postIdPat = selector.pat?.patPostId ?: ".*(?:/|v|videos|clip|clips)/([^#&?/]*).*"
        val postIdMatcher = Regex(postIdPat).matchEntire(url)
        val postId = postIdMatcher?.groups?.get(1)?.value
        RxLogger.log(url)
        // A missing post id or session token gives an empty list rather than an error, and it
        // still goes on to the page scrape below.
        val variable: Flowable<List<TwitchVideo>> = if (postId != null && postId.isNotEmpty()) {
            val token = session.token
            if (token != null) {
                val platform = session.platformFor(selector)
                val matchClip = Regex(".*(clip)+.*").matches(url)
                val useKc = "internet".contains("_kc", false)
                val service = session.twitchService
                // The header value is the token type and access token joined by one space. The
                // client id is stored Base64-encoded and decoded with default flags into UTF-8.
                val authToken = token.authorizationType + " " + token.accessToken
                val response: Flowable<TwitchVideoResponse> = if (matchClip) {
                    if (useKc) {
                        service.fetchClipKc(postId, authToken, String(Base64.decode(TwitchAPI.cidKC, 0), Charsets.UTF_8), platform)
                    } else {
                        service.fetchClip(postId, authToken, String(Base64.decode(TwitchAPI.cid, 0), Charsets.UTF_8), platform)
                    }
                } else if (useKc) {
                    service.fetchVideoKc(postId, authToken, String(Base64.decode(TwitchAPI.cidKC, 0), Charsets.UTF_8), platform)
                } else {
                    service.fetchVideo(postId, authToken, String(Base64.decode(TwitchAPI.cid, 0), Charsets.UTF_8), platform)
                }
                // The raw response is mapped to its data first; an API failure gives an empty list.
                @Suppress("UNCHECKED_CAST")
                response.map { HlsFunction.VIDEO_DATA.apply(it) as List<TwitchVideo> }
                    .onErrorReturn { HlsFunction.EMPTY_LIST_ON_ERROR.apply(it) as List<TwitchVideo> }
            } else {
                Flowable.just(ArrayList())
            }
        } else {
            Flowable.just(ArrayList())
        }
        return variable.flatMap { items -> scrapePage(items.firstOrNull()) }
    }

    private fun scrapePage(video: TwitchVideo?): Flowable<MediaFile> {
        val seed = Ref.ObjectRef<WebViewResult?>()
        seed.element = video?.let { WebViewResult().apply { id = it.id; title = it.title; thumb = it.thumbnailUrl } }
        val scrapper = Ref.ObjectRef<WebViewScrapper?>()
        return Flowable.create(
            ScrapeOnSubscribe(session, scrapper, url, parser, seed, Ref.BooleanRef(), Ref.ObjectRef(), Ref.BooleanRef()),
            BackpressureStrategy.LATEST,
        )
            .doOnCancel(CancelAction(scrapper, 26))
            .subscribeOn(AndroidSchedulers.mainThread())
            .map(WebViewResultMapper::toMediaFile)
    }
}
