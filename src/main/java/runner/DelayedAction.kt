package runner

import com.code.app.view.download.DownloadItem
import com.code.app.view.download.DownloadListFragment

/** A row action run a little later on the main thread (kind 11: open the row of the item). */
class DelayedAction(private val kind: Int, private val fragment: DownloadListFragment, private val item: DownloadItem) : () -> Unit {
    override fun invoke() {
        if (kind == 11) fragment.openItem(fragment.findPosition(item.update.downloadId), null)
    }
}
