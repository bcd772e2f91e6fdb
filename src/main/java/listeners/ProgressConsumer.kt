package listeners

import com.code.app.view.download.DownloadListFragment
import command.DownloadCommand
import io.reactivex.rxjava3.functions.Consumer

/** Kind 25: each progress tick of the download list asks the downloader for a fresh summary. */
class ProgressConsumer(private val fragment: DownloadListFragment, private val kind: Int) : Consumer<Any> {
    override fun accept(tick: Any) {
        if (kind == 25 && fragment.context != null) fragment.viewModel.downloader.dispatchCommand(DownloadCommand.Summary)
    }
}
