package billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.billing.ProductIds
import com.limurse.iap.IapConnector
import com.limurse.iap.ProductDetails

/**
 * The app's billing controller over the IAP connector: the connection state, the actions waiting
 * for it, and the purchases the store reports.
 */
class IabController(val context: Context) {
    var connector: IapConnector? = null
    var isConnected = false

    /** True once the connection attempt has ended; the pending actions then run. */
    var isReady = false
    val pendingActions = ArrayList<() -> Unit>()
    var purchaseListener: ((String, Boolean) -> Unit)? = null
    var restoreListener: ((Int) -> Unit)? = null
    var productsListener: (() -> Unit)? = null

    /** The connection state under the name the More tab reads it by. */
    val connected: Boolean
        get() = isConnected

    /** The purchase result listener under the name the More tab sets it by. */
    var purchaseCallback: ((String, Boolean) -> Unit)?
        get() = purchaseListener
        set(value) {
            purchaseListener = value
        }
    val productListProvider: List<String> = listOf(REMOVE_ADS, ProductIds.SUB_MONTHLY, ProductIds.SUB_YEARLY)
    private val purchased = HashSet<String>()

    fun setup() {
        if (connector != null) return
        val iap = IapConnector(context, productListProvider)
        iap.billingService.purchaseListener = { id, paid ->
            if (paid) purchased.add(id)
            purchaseListener?.invoke(id, paid)
        }
        // The restore runs off the main thread; its count is handed on on the main thread.
        iap.billingService.restoreListener = { count ->
            Handler(Looper.getMainLooper()).post { restoreListener?.invoke(count) }
        }
        connector = iap
        iap.connect { connected ->
            isConnected = connected
            isReady = true
            productsListener?.invoke()
            val actions = ArrayList(pendingActions)
            pendingActions.clear()
            actions.forEach { it() }
        }
    }

    fun getProduct(id: String): ProductDetails? = connector?.billingService?.getProduct(id)

    fun isPurchased(id: String): Boolean = id in purchased

    companion object {
        const val REMOVE_ADS = "com.downloader.videodownloader.imagedownload.filedownloader.remove_ads"
    }
}
