package managers

import android.content.Context
import app.purchase.AdsEligibility
import com.code.app.view.more.MenuItem

/** What the More tab's rows are built from: the ads state, a context and the rows themselves. */
class MoreMenuManager(val adsEligibility: AdsEligibility, val context: Context) {
    val items = ArrayList<MenuItem>()
}
