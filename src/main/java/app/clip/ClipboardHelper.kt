package app.clip

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.code.app.util.DownloadItemFactory

/** Puts a clip on the clipboard and says so with a toast. */
object ClipboardHelper {
    @JvmStatic
    fun copyToClipboard(clipboard: ClipboardManager, clip: ClipData, context: Context?, messageRes: Int) {
        clipboard.setPrimaryClip(clip)
        if (context != null) DownloadItemFactory.showToast(context, messageRes)
    }
}
