package alert

import android.content.DialogInterface

/** A dialog button that runs [action] with the dialog. */
class AlertClickListener(private val kind: Int, private val action: (DialogInterface) -> Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        action(dialog)
    }
}
