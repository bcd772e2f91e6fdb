package command

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.SortOrder

/**
 * Commands the UI sends to DownloadClient.dispatchCommand.
 */
sealed class DownloadCommand {
    /** Probes [uid] (a URL); the FileInfo comes back tagged with [id]. */
    class Get(val id: String, val uid: String) : DownloadCommand()
    /** Downloads the URL [id] into the file [uid]. */
    class Fetch(val id: String, val uid: String) : DownloadCommand()
    object Summary : DownloadCommand()
    class Page(val page: Int, val sortOrder: SortOrder, val filterByStatus: DownloadStatus, val filterByFileType: Int) : DownloadCommand() {
        /** The file-type filter, as DownloadClient reads it. */
        val count: Int get() = filterByFileType
    }
    class Remove(val id: Int) : DownloadCommand()
    object Clear : DownloadCommand()
    class Resume(val id: Int) : DownloadCommand()
    object ResumeAll : DownloadCommand()
    class Batch(val ids: List<Int>) : DownloadCommand()
    class Pause(val id: Int) : DownloadCommand()
    object PauseAll : DownloadCommand()
    class Cancel(val ids: List<Int>) : DownloadCommand()
    class Retry(val id: Int) : DownloadCommand()
    class Stop(val ids: List<Int>) : DownloadCommand()
    class Delete(val ids: List<Int>) : DownloadCommand()
    class Save(val ids: List<Int>) : DownloadCommand()
    object Export : DownloadCommand()
    class Move(val ids: List<Int>) : DownloadCommand()
    object CopyAll : DownloadCommand()
    class Copy(val ids: List<Int>) : DownloadCommand()

    companion object {
        /** The list screen's page request. */
        operator fun invoke(page: Int, sortOrder: SortOrder, filterByStatus: DownloadStatus, filterByFileType: Int): DownloadCommand =
            Page(page, sortOrder, filterByStatus, filterByFileType)
    }
}
