package sheet

import android.content.ComponentCallbacks
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.code.app.sheetview.SheetView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A sheet's click: kind 0 (an item) runs the action and closes the sheet, kind 1 (a text) only runs it. */
class ViewClickListener(
    private val onClick: ((View) -> Any?)?,
    private val sheetView: SheetView,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        onClick?.invoke(view)
        if (kind == 0) sheetView.dismiss()
    }
}

/** The sheet's dialog was dismissed (kind 0 bottom sheet, 1 alert): its dismiss callback runs once. */
class DismissListener(private val sheetView: SheetView, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) = sheetView.onDismissed()
}

/** A radio option was checked: the sheet's radio callback gets the button and its group tag. */
class RadioCheckListener(private val sheetView: SheetView, private val tag: String) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val button = group.findViewById<RadioButton>(checkedId) ?: return
        sheetView.pendingCallback?.invoke(button, tag)
    }
}

/** Once shown, the bottom sheet opens fully. */
class ShowListener(private val sheetView: SheetView, private val dialog: BottomSheetDialog) : DialogInterface.OnShowListener {
    override fun onShow(d: DialogInterface?) {
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}

/** The sheet's dialog closes with the activity that shows it. */
class DialogLifecycleObserver(private val activity: Any?, private val dialog: AppCompatDialog) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss()
    }
}

/** A configuration change (rotation, language) closes the sheet. */
class ConfigChangeCallbacks(private val sheetView: SheetView) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) = sheetView.dismiss()
    override fun onLowMemory() {}
}

/** The alert form's positive button: the action in the pair's second place runs with the dialog. */
class PositiveClickListener(private val callback: Pair<Any?, Any?>, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        @Suppress("UNCHECKED_CAST")
        (callback.second as? (Any?) -> Any?)?.invoke(dialog)
    }
}
