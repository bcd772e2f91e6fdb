package clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Copies a clip and tells the user (= app.clip.ClipboardHelper.copyToClipboard). */
object ClipboardHelper {
    @JvmStatic
    fun copy(clipboard: ClipboardManager, clip: ClipData, context: Context?, messageRes: Int) =
        app.clip.ClipboardHelper.copyToClipboard(clipboard, clip, context, messageRes)
}
