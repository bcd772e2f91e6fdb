package callbacks

import com.code.app.downloader.DownloadClient
import com.code.app.downloader.model.DownloadUpdate

/** Result of a Fetch command, handed to the client's listener (kind 1). */
class CommandCallback(private val client: DownloadClient, private val kind: Int) : (DownloadUpdate, Throwable?) -> Unit {
    override fun invoke(update: DownloadUpdate, error: Throwable?) {
        if (error != null) client.listener.onError(null, update.downloadUrl, error)
        else client.listener.onUpdate(update, update.status)
    }
}
