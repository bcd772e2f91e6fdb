/*
 * Shows an error dialog by handing the optional theme and a DialogConfig block to
 * StorageUtils.createDialog.
 */
package dialogs

import android.content.Context
import app.support.StorageUtils

/** An error message dialog (StorageUtils.createDialog). */
object ErrorDialogs {
    @JvmStatic
    fun show(context: Context, themeResId: Int?, block: DialogConfig.() -> Any?) =
        StorageUtils.createDialog(context, themeResId, block)
}
