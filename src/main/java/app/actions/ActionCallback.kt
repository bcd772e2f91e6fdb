/*
 * Handles the redeem confirmation. It reads the fragment's activity and reward manager, then runs
 * the redeem in a coroutine bound to the fragment's lifecycle, passing bindData for
 * redeemItemFinish to call back.
 */
package app.actions

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.code.app.view.main.reward.RewardManager
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.main.reward.model.BuyItem
import com.code.app.view.main.reward.redeemItemFinish
import kotlinx.coroutines.launch

/** The redeem dialog's confirm button (kind 16): redeems the item, then the profile shows the new state. */
class ActionCallback(val kind: Int, private val fragment: RewardProfileFragment, private val item: BuyItem) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // A fragment that is no longer attached has no activity, so the tap does nothing.
        val activity = fragment.activity ?: return
        val manager = fragment.rewardAdManager.get() as RewardManager
        // lifecycleScope cancels the redeem if the fragment is destroyed first.
        fragment.lifecycleScope.launch {
            redeemItemFinish(item, activity, manager) { fragment.bindData() }
        }
    }
}
