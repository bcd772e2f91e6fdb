package actions

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.code.app.view.main.reward.RewardManager

/** Dialog button actions, chosen by kind: 10 marks the open-folder explanation as seen, 14 opens the reward profile. */
class DialogAction(val kind: Int, val first: Any?, val second: Any?) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        when (kind) {
            10 -> (second as kotlin.jvm.internal.Ref.BooleanRef).element = false
            14 -> (first as RewardManager).showRewardProfile(second as FragmentActivity)
        }
    }
}
