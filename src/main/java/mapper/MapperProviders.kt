package mapper

import app.webview.mapper.ScrapeMapper
import app.webview.mapper.WebViewResultMapper
import javax.inject.Provider

/** The mapper bindings: CLOCK the WebView result mapper, WEB_MAPPER the Instagram post mapper. */
object MapperProviders {
    @JvmField
    val CLOCK: Provider<WebViewResultMapper> = Provider { WebViewResultMapper() }

    @JvmField
    val WEB_MAPPER: Provider<ScrapeMapper> = Provider { ScrapeMapper() }
}
