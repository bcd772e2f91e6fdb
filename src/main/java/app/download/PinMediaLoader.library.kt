// Kind 0 of the R8-merged PinMediaLoader: Fetch2 FetchImpl.getServerResponse; out of the build (out.txt).
package app.download

import android.webkit.URLUtil
import androidx.datastore.preferences.protobuf.P_2
import androidx.fragment.app.J_2
import app.mirevel.AdState
import app.compat.DispatchTask
import app.error.ErrorMapper
import app.playback.HlsDownloadFunction
import app.scrape.ContentScraper
import app.support.StorageUtils
import app.webview.mapper.PinterestMediaMapper
import com.code.app.downloader.manager.RequestCallback
import com.code.app.view.main.report.ErrorReporter
import com.code.app.view.main.reward.RewardManager
import com.code.data.model.pinterest.PinPageResourceData
import com.code.data.model.pinterest.PinterestPin
import com.code.data.model.pinterest.PinterestResponse
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The five slots are untyped and reread for each kind. For kind 0, source is the DownloadManager,
 * downloads is the URL, flags is the header map, and the last two slots are the two
 * RequestCallbacks. Any other kind does nothing and returns null.
 */
class PinMediaLoaderLib(val source: Any?, val downloads: Any?, val flags: Any?, val videoFileSizeCache: Any?, val onFailureCallback: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (this.kind) {
            0 -> {
                val manager = source as DownloadManager
                val handler = manager.uiHandler
                val url = downloads as String
                val headers = flags as Map<String, String>
                val failureCallback = videoFileSizeCache as RequestCallback
                val callback = onFailureCallback as RequestCallback
                try {
                    // The server request runs on the caller's thread. Only the outcome is posted
                    // to the manager's uiHandler, so both callbacks run on that handler's thread.
                    // Task 21 hands the result to callback.
                    val result = manager.fetchHandler.getServerResponse(url, headers)
                    handler.post(DispatchTask(21, callback, result))
                } catch (e: Exception) {
                    manager.logger.error("Fetch with namespace LibGlobalFetchLib error", e)
                    // On any exception, the message is mapped to an error object that keeps the
                    // throwable, and task 22 delivers it to failureCallback. Unit is returned on
                    // both paths.
                    val error = ErrorMapper.fromMessage(e.message)
                    error.setThrowable(e)
                    handler.post(DispatchTask(22, failureCallback, error))
                }
                Unit
            }
            else -> null
        }
    }
}
