/*
 * Forwards all four arguments unchanged to app.clip.ClipboardHelper.copyToClipboard and returns
 * its result.
 */
package clipboardutil

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Copies a clip and tells the user (= app.clip.ClipboardHelper.copyToClipboard). */
object ClipboardUtils {
    /**
     * JvmStatic lets Java callers skip INSTANCE.
     */
    @JvmStatic
    fun copyToClipboard(clipboard: ClipboardManager, clip: ClipData, context: Context?, messageRes: Int) =
        app.clip.ClipboardHelper.copyToClipboard(clipboard, clip, context, messageRes)
}
