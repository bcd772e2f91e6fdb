package callbacks

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

/** Page result handed on to [action] (kind 4: the list only). */
class PageCallback(private val action: (Any?) -> Any?, private val kind: Int) : (List<DownloadUpdate>, DownloadSummary) -> Unit {
    override fun invoke(list: List<DownloadUpdate>, summary: DownloadSummary) {
        action(list)
    }
}
