package app.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.code.app.view.download.DownloadListFragment

/** The link typed or pasted in the download list's input box, or null when it is empty. */
fun Activity.getInputUrl(): String? {
    val fragments = (this as? FragmentActivity)?.supportFragmentManager?.fragments ?: return null
    val list = fragments.firstOrNull { it is DownloadListFragment } as DownloadListFragment? ?: return null
    if (list.view == null) return null
    return list.binding.urlInput.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
}
