package action

import com.code.app.view.download.DownloadFragment

/** Kind 17, the sign-in prompt's "no": the download dialog stays in front. */
class DownloadFragmentAction(private val fragment: DownloadFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 17) fragment.dialog?.show()
    }
}
