package app.download

import androidx.fragment.app.FragmentActivity
import com.code.app.view.download.DownloadFragment
import com.code.domain.app.model.ContentSelector

/**
 * Runs when the sign-in page closes: the download dialog hidden for it comes back and looks the
 * link up again, now with the site's cookies. Kind 4 is the only kind there is.
 */
class CancelCallback(
    val selector: ContentSelector?,
    val url: String,
    val fragment: DownloadFragment,
    val activity: FragmentActivity,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing || fragment.dialog == null) return
        fragment.dialog?.show()
        fragment.fetchFileInfo(url)
    }
}
