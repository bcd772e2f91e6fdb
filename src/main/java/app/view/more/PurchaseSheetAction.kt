package app.view.more

import android.view.View
import app.billing.ProductIds
import com.code.app.sheetview.SheetView
import com.code.app.view.more.MoreTabFragment

/**
 * Buttons of the purchase sheet: 0 cancel, 1 restore purchases, 2 the one-time product, 3 the
 * monthly one. Each closes the sheet first.
 */
class PurchaseSheetAction(
    private val sheet: SheetView?,
    private val fragment: MoreTabFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        sheet?.dismiss()
        when (kind) {
            0 -> {}
            1 -> MoreMenuListener(fragment).restorePurchases()
            2 -> fragment.launchPurchase(ProductIds.SUB_YEARLY)
            else -> fragment.launchPurchase(ProductIds.SUB_MONTHLY)
        }
    }
}
