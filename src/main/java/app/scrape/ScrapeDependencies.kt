package app.scrape

import android.content.Context
import com.code.data.utils.DataUtils
import api.InstagramService
import app.executor.PostExecutionThread
import app.webview.mapper.ScrapeMapper
import app.webview.mapper.WebViewResultMapper

/**
 * Groups all injected dependencies needed by the scrape domain logic.
 */
class ScrapeDependencies(
    val context: Context,
    val service: InstagramService,
    val mapper: ScrapeMapper,
    val postExecutionThread: PostExecutionThread,
    val webViewResultMapper: WebViewResultMapper,
    val dataUtils: DataUtils
)
