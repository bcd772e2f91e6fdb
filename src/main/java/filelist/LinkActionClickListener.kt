/*
 * Handles two unrelated clicks, chosen by kind; its three untyped fields are cast to different
 * types in each branch. Kind 0 copies a file row's direct link to the clipboard and sets the
 * adapter's linkCopied flag. For a file with children, the link is the selected child's URL; when
 * no link results, a toast is shown instead. Any other kind starts a lookup for the URL typed into
 * the download input.
 */
package filelist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import clipboardutil.ClipboardUtils
import com.code.app.downloader.model.FileInfo
import com.code.app.view.download.DownloadFragment
import com.code.app.view.download.DownloadInputView
import itemfactory.DownloadItemFactory
import kotlin.jvm.internal.Ref
import listeners.Listener

internal class LinkActionClickListener(
    val owner: Any,
    val ref: Any,
    val item: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val adapter = owner as FileInfoAdapter
                val rootView = ref as View
                val data = item as FileInfo
                val context = rootView.context
                // A selectedChild of -1, or one beyond the list, makes getOrNull return null,
                // which ends in the no-link toast.
                val linkUrl = if (data.hasChildren()) {
                    val children = data.children
                    if (children != null) {
                        val index = data.selectedChild
                        val target = children.getOrNull(index)
                        target?.url
                    } else {
                        null
                    }
                } else {
                    data.url
                }
                if (!linkUrl.isNullOrEmpty()) {
                    val clipboard =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Direct Link", linkUrl)
                    ClipboardUtils.copyToClipboard(clipboard, clip, context, 2131952103)
                    adapter.linkCopied = true
                } else {
                    DownloadItemFactory.showToast(context, 2131951855)
                }
            }
            else -> {
                val listener = owner as Listener
                val activityRef = ref as Ref.ObjectRef<*>
                val fragment = item as DownloadFragment
                val inputView = listener.inputView as DownloadInputView
                var urlText: String? = inputView.etDownloadURL.text.toString().trim()

                // An empty input falls back to the previously captured URL
                if (urlText != null && urlText.length == 0) {
                    urlText = activityRef.element as String?
                }
                // Known URLs are loaded directly; any other non-empty URL first clears the shown
                // file list and then requests a new one.
                if (fragment.isKnownUrl(urlText)) {
                    fragment.loadKnownUrl(urlText)
                } else if (!urlText.isNullOrEmpty()) {
                    val view2 = fragment.inputView
                    view2?.setFileList(ArrayList())
                    fragment.requestFileList(urlText)
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(fragment.requireContext(), 2131952153, 0).show()
                }
            }
        }
    }
}
