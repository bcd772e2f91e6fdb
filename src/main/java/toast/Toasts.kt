package toast

import android.content.Context
import com.code.app.util.DownloadItemFactory

/** A short toast with a text. */
object Toasts {
    @JvmStatic
    fun show(context: Context, message: CharSequence) = DownloadItemFactory.showToast(context, message)
}
