package listeners

import android.content.DialogInterface
import dialogs.DialogConfig

/** Hands a cancelled dialog to its config's [DialogConfig.callback]. */
class ConfigCancelListener(private val config: DialogConfig, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        config.callback?.invoke(dialog)
    }
}
