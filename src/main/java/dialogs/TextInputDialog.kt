/*
 * Shows a single-field text dialog through StorageUtils.createDialog and passes the typed text
 * back when OK is pressed.
 */
package dialogs

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.support.StorageUtils

/** A dialog with one input field; OK hands [callback] the text. */
object TextInputDialog {
    @JvmStatic
    fun show(
        context: Context?, titleRes: Int, hintRes: Int, okRes: Int,
        inputType: Int, value: String?, callback: (String?) -> Any?
    ): AlertDialog? {
        // Without a context no dialog is shown and the caller gets null.
        context ?: return null
        val input = EditText(context)
        input.inputType = inputType
        input.setHint(hintRes)
        input.setText(value)
        // Puts the cursor after the prefilled text.
        input.setSelection(input.text.length)
        return StorageUtils.createDialog(context, null) {
            this.titleRes = titleRes
            view = input
            positiveButton(okRes) { callback(input.text?.toString()) }
            // The cancel button has no listener, so callback runs only on OK.
            negativeButton(android.R.string.cancel)
        }
    }
}
