package dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import alert.AlertClickListener

/** What a `StorageUtils.createDialog` block fills in; a resource id wins over the plain value. */
class DialogConfig(val context: Context) {
    val builder = AlertDialog.Builder(context)
    var title: CharSequence? = null
    var titleRes: Int? = null
    var message: CharSequence? = null
    var messageRes: Int? = null
    var view: View? = null
    var viewRes: Int? = null
    var cancelable = true

    /** Runs when the dialog is cancelled (back key or a touch outside). */
    var callback: ((DialogInterface) -> Any?)? = null

    fun positiveButton(textRes: Int, listener: ((DialogInterface) -> Any?)?) {
        builder.setPositiveButton(textRes, listener?.let { AlertClickListener(1, it) })
    }

    fun negativeButton(textRes: Int, listener: ((DialogInterface) -> Any?)? = null) {
        builder.setNegativeButton(textRes, listener?.let { AlertClickListener(1, it) })
    }
}
