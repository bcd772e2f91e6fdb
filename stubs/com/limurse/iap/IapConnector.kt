// Stand-in for the limurse Android IAP library (com.limurse.iap, a Play Billing wrapper), which no
// registry here serves. Only what the app's billing controller calls. The store sells nothing: a
// connection succeeds, the product ids the app registers are then ready (with no details), and
// every purchase answers unpaid. The owned items of the account are only those a test records in
// `BillingService.owned`.
package com.limurse.iap

import android.app.Activity
import android.content.Context

class IapConnector(context: Context, val productIds: List<String>) {
    val billingService = BillingService(productIds)

    /** Connects to the store; [onResult] gets whether it is connected, then the owned items are reported. */
    fun connect(onResult: (Boolean) -> Unit) {
        billingService.connected = true
        onResult(true)
        billingService.reportOwned()
    }

    fun destroy() {
        billingService.connected = false
        billingService.purchaseListener = null
        billingService.restoreListener = null
    }
}

class BillingService internal constructor(private val productIds: List<String>) {
    internal var connected = false

    /** Gets (product id, purchased) for every purchase result and every owned item. */
    var purchaseListener: ((String, Boolean) -> Unit)? = null

    /** Gets the number of items a restore found. */
    var restoreListener: ((Int) -> Unit)? = null

    /** A product is ready once the store is connected, when the app registered its id. */
    fun isProductReady(productId: String?): Boolean = connected && productId in productIds

    fun getProduct(productId: String?): ProductDetails? = null

    fun purchase(activity: Activity, productId: String?, type: String) {
        purchaseListener?.invoke(productId.orEmpty(), false)
    }

    suspend fun restorePurchases() {
        reportOwned()
        restoreListener?.invoke(if (connected) owned.size else 0)
    }

    internal fun reportOwned() {
        if (connected) owned.toList().forEach { purchaseListener?.invoke(it, true) }
    }

    companion object {
        /** The account's owned product ids: empty; only a test's own call may add to it. */
        @JvmStatic
        val owned: MutableSet<String> = LinkedHashSet()
    }
}

class ProductDetails(val productId: String, val price: String)
