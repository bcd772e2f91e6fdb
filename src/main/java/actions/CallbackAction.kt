package actions

import com.code.app.R
import dialogs.DialogConfig

/** The first-use dialog of the reward: how gems are earned; its button goes on to [finished]. */
class CallbackAction(val kind: Int, private val finished: () -> Unit) : (DialogConfig) -> Unit {
    override fun invoke(dialog: DialogConfig) {
        dialog.messageRes = R.string.reward_first_use_message
        dialog.positiveButton(R.string.ok) { finished() }
    }
}
