package utils

import android.content.ClipboardManager
import android.content.Context
import android.util.Patterns

object ClipboardUtils {
    /** The first web address in the clipboard's text, or null when it holds none. */
    @JvmStatic
    fun getUrlFromClipboard(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return null
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        val text = clip.getItemAt(0).coerceToText(context)?.toString() ?: return null
        val matcher = Patterns.WEB_URL.matcher(text)
        return if (matcher.find()) matcher.group() else null
    }
}
