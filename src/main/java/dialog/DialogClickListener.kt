package dialog

import android.content.DialogInterface

/** A dialog button that runs the action (kind 1). */
class DialogClickListener(private val kind: Int, private val action: () -> Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        action()
    }
}
