package app.scrape

import android.content.Context
import api.TwitchApiService
import api.TwitchOauthService
import app.config.AppFlavor
import app.config.ContentSelectorCache
import app.executor.PostExecutionThread
import app.webview.mapper.WebViewResultMapper
import com.code.data.model.twitch.TwitchToken
import com.code.data.utils.DataUtils
import com.code.domain.app.model.ContentSelector

/** What the Twitch source needs, and the app token it keeps between requests. */
class TwitchWebSession(
    val context: Context,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    val webViewResultMapper: WebViewResultMapper,
    val oauthService: TwitchOauthService,
    val twitchService: TwitchApiService,
    val flavor: AppFlavor,
) {
    @Volatile
    var token: TwitchToken? = null

    /** The selector asks for no scope: the app token of the client_credentials grant. */
    fun tokenScope(selector: ContentSelector): String = ""

    fun platformFor(selector: ContentSelector): String = if (selector.useUAPC) "web" else flavor.name

    companion object {
        @JvmStatic
        fun loadContentSelector(): ContentSelector = ContentSelectorCache.config.twchs ?: ContentSelector()
    }
}
