/*
 * Function object with two modes. The public fragment-only constructor gives kind 1: it casts its
 * argument to String and returns true when the text is non-empty, otherwise it shows a message and
 * returns false. The MoreTabFragment constructor gives kind 0, which opens the fixed store listing
 * and returns Unit.
 */
package app.view.more

import androidx.fragment.app.FragmentActivity
import app.util.DownloadItemFactory
import com.code.app.view.more.MoreTabFragment

class MoreLinkHandler private constructor(val fragment: FragmentActivity, val kind: Int) : (Any) -> Any {
    constructor(fragment: FragmentActivity) : this(fragment, 1)
    constructor(moreTab: MoreTabFragment, fragment: FragmentActivity) : this(fragment, 0)


    override fun invoke(it: Any): Any {
        return when (kind) {
            0 -> {
                val link = "https://play.google.com/store/apps/details?id=com.downloader.videodownloader.imagedownload.filedownloader"
                MoreTabFragment.openAppStore(fragment, link)
                Unit
            }
            else -> {
                // Accepts only non-empty text, otherwise shows a message
                val valid = (it as String).length > 0
                if (!valid) {
                    DownloadItemFactory.showMessage(fragment, 2131951869)
                }
                valid
            }
        }
    }
}
