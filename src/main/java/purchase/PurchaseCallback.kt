package purchase

import android.app.Activity

/** The result of a purchase started from the More tab: a paid one reloads the screen without ads. */
class PurchaseCallback(private val activity: Activity, private val kind: Int) : (String, Boolean) -> Unit {
    override fun invoke(productId: String, paid: Boolean) {
        if (paid && !activity.isFinishing && !activity.isDestroyed) {
            activity.recreate()
        }
    }
}
