package app.scrape

import android.content.Context
import com.code.data.utils.DataUtils
import executor.PostExecutionThread
import mapper.ContentMapper
import app.webview.mapper.WebViewResultMapper
import service.ScrapeService

/**
 * Groups all injected dependencies needed by the scrape domain logic.
 */
class ScrapeDependencies(
    val context: Context,
    val service: ScrapeService,
    val mapper: ContentMapper,
    val postExecutionThread: PostExecutionThread,
    val webViewResultMapper: WebViewResultMapper,
    val dataUtils: DataUtils
)
