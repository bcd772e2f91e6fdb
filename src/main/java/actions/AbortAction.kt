package actions

import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicBoolean

/** The loading dialog's button: the wait for a rewarded ad is given up, so the ad will not show. */
class AbortAction(val kind: Int, private val flag: AtomicBoolean, private val activity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        flag.set(false)
    }
}
