package input

import android.content.DialogInterface
import android.view.KeyEvent
import com.code.app.sheetview.SheetView

/** Back closes the sheet: kind 1 the bottom-sheet dialog itself, kind 2 the sheet view of an alert. */
class DialogKeyListener(private val target: Any, private val kind: Int) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event.action == KeyEvent.ACTION_UP) {
            if (target is SheetView) target.dismiss() else (target as DialogInterface).dismiss()
        }
        return true
    }
}
